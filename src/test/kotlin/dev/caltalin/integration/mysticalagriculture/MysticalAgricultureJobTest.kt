/*
 * Queues an essence job on a seed reprocessor and an iron job on an essence furnace, each behind
 * its own interface. It checks that both jobs wait without FE and finish once FE arrives.
 */
package dev.caltalin.integration.mysticalagriculture

import dev.caltalin.integration.machineBeside
import dev.caltalin.integration.stored
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class MysticalAgricultureJobTest {
    @Test
    fun `a seed reprocessor and an essence furnace beside interfaces make essence and smelt iron once they have FE`(@TempDir world: Path) {
        // The reprocessor is at 4 4 4, with one inferium seed and one raw iron stored.
        val host = machineBeside(world, "mysticalagriculture:seed_reprocessor", "mysticalagriculture:inferium_seeds", "minecraft:raw_iron")
        // The essence furnace at 6 4 4 in front of a second interface, placed as the player stands north of it.
        listOf("close", "give mysticalagriculture:furnace", "select 2", "place 5 4 6", "place 6 4 6", "tp 6 4 0", "select 5", "place 6 4 5",
            "select 7", "place 6 4 4", "use 6 4 5", "act INTERFACE_MODE", "act INTERFACE_MODE", "close", "tp 0 4 0", "use 2 4 4",
            "act CRAFTING", "tick 20", "act SEARCH text=essence", "act PREVIEW row=0 qty=2", "act CONFIRM", "act CRAFTING",
            "act SEARCH text=iron", "tick 20", "act PREVIEW row=0 qty=1", "act CONFIRM", "tick 210").forEach(host::run)
        // Without FE the jobs wait and their inputs stay in storage.
        assertEquals(mapOf("mysticalagriculture:inferium_seeds" to 1L, "minecraft:raw_iron" to 1L), host.stored())
        // 4000 FE goes to each machine: the reprocessor at 4 4 4 and the furnace at 6 4 4.
        listOf("energy 4 4 4 up insert 4000", "energy 6 4 4 up insert 4000", "tick 210").forEach(host::run)
        // The one seed gave two essence, and the one raw iron gave one ingot.
        assertEquals(mapOf("mysticalagriculture:inferium_essence" to 2L, "minecraft:iron_ingot" to 1L), host.stored())
        host.stop()
    }
}
