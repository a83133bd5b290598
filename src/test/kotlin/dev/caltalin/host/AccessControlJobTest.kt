package dev.caltalin.host

import dev.caltalin.domain.network.NetworkRole
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusBlocks
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.io.TempDir

class AccessControlJobTest {
    @Test
    fun `a stranger is refused until the owner makes it a member, and the network outlasts an explosion and a break during a job`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, "minecraft:sugar_cane 6", out = PrintStream(output, true))
        val network = NetworkAuthorization.identity(host.level, BlockPos(2, 4, 4))!!
        val guest = host.server.playerList.getPlayerByName("Guest")
        // Output is reset first, so the result holds only what these commands printed.
        fun said(vararg lines: String) = output.reset().let { lines.forEach(host::run); output.toString() }
        fun policy() = CoreStorageData.get(host.server).identities.policies[network]!!

        // A stranger can neither use, break nor extend the network.
        val refused = said("close", "as Guest use 2 4 4", "as Guest break 1 4 4", "as Guest give nexus_storage:cable", "as Guest place 1 4 3")
        // Five actions give three permission denials. The cable at 1 4 3 is never placed.
        assertEquals(3, Regex("\\[Guest] gui.nexus_storage.error.permission_denied").findAll(refused).count(), refused)
        assertEquals(Blocks.AIR, host.level.getBlockState(BlockPos(1, 4, 3)).block)

        // A role for a player who isn't there is refused; an observer uses the terminal but may not break a cable.
        assertTrue("argument.player.unknown" in said("/nexusaccess $network member Nobody observer"))
        val observer = said("/nexusaccess $network member Guest observer", "as Guest use 2 4 4", "as Guest close", "as Guest break 1 4 4")
        assertTrue("[Guest menu opened: nexus_storage:terminal]" in observer && "not broken" in observer, observer)
        assertEquals(mapOf(guest.uuid to NetworkRole.OBSERVER), policy().members)

        // An operator builds; revoked, the guest is a stranger again; handed the network, it owns it.
        said("/nexusaccess $network member Guest operator", "as Guest place 1 4 3")
        assertEquals(NexusBlocks.cable.get(), host.level.getBlockState(BlockPos(1, 4, 3)).block)
        // After revoke, the guest's use fails again.
        assertTrue("FAIL" in said("/nexusaccess $network revoke Guest", "as Guest use 2 4 4"))
        said("/nexusaccess $network transfer Guest")
        assertEquals(guest.uuid, policy().owner)
        // On transfer the former owner stays on as an operator member.
        assertEquals(mapOf(host.player.uuid to NetworkRole.OPERATOR), policy().members)

        // A server with a job running is kept; an explosion takes the floor and spares the network.
        said("use 2 4 4", "act CRAFTING", "tick 20", "act PREVIEW row=0 qty=3", "act CONFIRM", "close")
        // Breaking the server at 3 4 4 is refused while a job runs.
        assertTrue("[chat] gui.nexus_storage.protection.active_jobs" in said("break 3 4 4"))
        said("explode 2 4 2")
        assertEquals(Blocks.AIR, host.level.getBlockState(BlockPos(2, 3, 2)).block)
        // Every network block keeps the same identity after the explosion.
        listOf(BlockPos(0, 4, 4), BlockPos(1, 4, 4), BlockPos(2, 4, 4), BlockPos(3, 4, 4), BlockPos(3, 5, 4)).forEach {
            assertEquals(network, NetworkAuthorization.identity(host.level, it), "$it")
        }
        host.stop()
    }
}
