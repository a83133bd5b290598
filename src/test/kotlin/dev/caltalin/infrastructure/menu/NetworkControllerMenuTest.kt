/*
 * Opens a controller's menu, sends ControllerNamePayload packets through PacketDistributor as the
 * client would, then reads the stored name from CoreStorageData and the menu's status over several
 * ticks.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.domain.network.NetworkNameResult
import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.network.ControllerNamePayload
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import net.neoforged.neoforge.network.PacketDistributor
import org.junit.jupiter.api.io.TempDir

class NetworkControllerMenuTest {
    @Test
    fun `a rename counts once per tick for the open panel and its result clears after 60 ticks`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(OutputStream.nullOutputStream()))
        listOf("mode creative", "give nexus_storage:controller", "place 0 4 4", "use 0 4 4").forEach(host::run)
        val menu = host.player.containerMenu as NetworkControllerMenu
        // By default the session is the open menu's own, so only a different session marks a
        // packet as foreign.
        fun send(name: String, session: UUID = menu.session) =
            PacketDistributor.sendToServer(ControllerNamePayload(menu.containerId, session, name))
        fun name() = CoreStorageData.get(host.server).identities.find(menu.network)!!.customName

        // A packet with another session is ignored, and the name stays unset.
        send("Vault", UUID(0, 0))
        assertNull(name())
        // Both renames arrive in the same tick; only the first counts, so the name is Vault, not
        // Depot.
        send("Vault")
        send("Depot")
        assertEquals("Vault", name())
        assertEquals(NetworkNameResult.RENAMED, menu.status)
        // The status still holds after 59 ticks and clears on the 60th.
        host.run("tick 59")
        assertEquals(NetworkNameResult.RENAMED, menu.status)
        host.run("tick 1")
        assertNull(menu.status)
        host.stop()
    }
}
