/*
 * Runs one loot fabricator job on stored creeper predictions, then checks both the single drop
 * recipe offered and the resulting stock.
 */
package dev.caltalin.integration.hostilenetworks

import dev.caltalin.integration.industrialforegoing.craft
import dev.caltalin.integration.industrialforegoing.machineNetwork
import dev.caltalin.integration.industrialforegoing.offered
import dev.caltalin.integration.industrialforegoing.stored
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class HostileNetworksJobTest {
    @Test
    fun `a loot fabricator makes a prediction into the drop a job selects`(@TempDir world: Path) {
        // Both predictions carry the creeper data model as an item component, which is what the
        // fabricator's drop recipes are built from.
        val host = machineNetwork(world, listOf("hostilenetworks:loot_fabricator"),
            """hostilenetworks:prediction 2 {"hostilenetworks:data_model":"hostilenetworks:creeper"}""")
        // The model's empty drop (index 1) is not offered.
        assertEquals(listOf("nexus_storage:hostilenetworks/loot_fabricating/hostilenetworks/creeper/0"), offered(HostileNetworksExtension.CAPABILITY))
        host.craft("gunpowder")
        host.run("tick 100")
        // One confirmed job used one of the two predictions and yielded eight gunpowder.
        assertEquals(8L, host.stored["minecraft:gunpowder"])
        assertEquals(1L, host.stored["hostilenetworks:prediction"])
        host.stop()
    }
}
