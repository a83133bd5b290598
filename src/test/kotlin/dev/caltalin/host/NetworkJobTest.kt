/*
 * Builds two networks in creative mode and checks their identity, owner and name through
 * NetworkAuthorization and CoreStorageData. For the whole session the packet receiver is wrapped,
 * so each client-bound payload's leading resource location is recorded before the normal delivery
 * goes on. The second controller sits at -2 4 4 with air between it and the first. Its rename to a
 * name that differs from the first network's only by case is refused. A cable placed at -1 4 4,
 * which would join the two, must not remain.
 */
package dev.caltalin.host

import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.network.NetworkNoticePayload
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.block.Blocks
import net.neoforged.neoforge.network.PacketDistributor
import org.junit.jupiter.api.io.TempDir

class NetworkJobTest {
    @Test
    fun `a controller's network joins a terminal and a server, is renamed and refuses a merge`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        val notices = mutableListOf<ResourceLocation>()
        // The original receiver is kept so the wrapper can forward to it, and real delivery still
        // happens.
        val deliver = PacketDistributor.receiver
        PacketDistributor.receiver = PacketDistributor.Receiver { toServer, player, data ->
            if (!toServer) notices += FriendlyByteBuf(data.duplicate()).readResourceLocation()
            deliver.receive(toServer, player, data)
        }
        listOf(
            "mode creative", "give nexus_storage:controller 2", "give nexus_storage:cable 8",
            "give nexus_storage:terminal", "give nexus_storage:server",
            "place 0 4 4", "select 1", "place 1 4 4", "place 1 4 5", "place 2 4 5", "place 3 4 5",
            "select 2", "place 2 4 4", "select 3", "place 3 4 4",
            "use 0 4 4", "rename Main Base", "close",
            "select 0", "place -2 4 4", "use -2 4 4", "rename main base", "menu", "close",
            "select 1", "place -1 4 4",
        ).forEach(host::run)

        // The controller, the terminal at 2 4 4 and the server at 3 4 4 resolve to one identity
        // through the cables.
        val network = NetworkAuthorization.identity(host.level, BlockPos(0, 4, 4))!!
        assertEquals(network, NetworkAuthorization.identity(host.level, BlockPos(2, 4, 4)))
        assertEquals(network, NetworkAuthorization.identity(host.level, BlockPos(3, 4, 4)))
        val identities = CoreStorageData.get(host.server).identities
        assertEquals(host.player.uuid, identities.policies[network]!!.owner)
        assertEquals("Main Base", identities.find(network)!!.customName)
        val second = NetworkAuthorization.identity(host.level, BlockPos(-2, 4, 4))!!
        assertNotEquals(network, second)
        // The second rename, "main base", is reported as TAKEN even though only its letter case
        // differs from "Main Base".
        assertTrue("rename TAKEN" in output.toString(), output.toString())
        assertEquals(Blocks.AIR, host.level.getBlockState(BlockPos(-1, 4, 4)).block)
        // Exactly one network_notice payload reaches the client over the whole session.
        assertEquals(listOf(NetworkNoticePayload.TYPE.id()), notices.filter { it.path == "network_notice" })
        host.stop()
    }
}
