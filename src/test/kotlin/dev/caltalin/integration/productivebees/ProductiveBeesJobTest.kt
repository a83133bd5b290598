/*
 * Runs a bottler job on two honeycombs and piped honey, then checks the offered recipe and the
 * resulting stock.
 */
package dev.caltalin.integration.productivebees

import dev.caltalin.integration.machineBeside
import dev.caltalin.integration.rows
import dev.caltalin.integration.stored
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class ProductiveBeesJobTest {
    @Test
    fun `a bottler beside an interface fills honeycombs with piped honey, a glass bottle recipe is not offered`(@TempDir world: Path) {
        val host = machineBeside(world, "productivebees:bottler", "minecraft:honeycomb 2", "minecraft:glass_bottle")
        listOf("pipe 3 4 4 north fill 1000 productivebees:honey", "tick 20").forEach(host::run)
        // Only the honey treat recipe is listed; the glass bottle recipe is not offered.
        assertEquals(setOf("productivebees:honey_treat"), rows())
        listOf("act PREVIEW row=0 qty=2", "act CONFIRM", "tick 60").forEach(host::run)
        // The two treats used both honeycombs and 500 of the 1000 honey, while the glass bottle
        // stays in storage.
        assertEquals(mapOf("productivebees:honey_treat" to 2L, "minecraft:glass_bottle" to 1L, "productivebees:honey" to 500L), host.stored())
        host.stop()
    }
}
