/*
 * Runs an electric macerator job through machineBeside and checks that it stalls without EU, then
 * finishes once EU is inserted.
 */
package dev.caltalin.integration.modernindustrialization

import dev.caltalin.integration.machineBeside
import dev.caltalin.integration.rows
import dev.caltalin.integration.stored
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class ModernIndustrializationJobTest {
    @Test
    fun `an electric macerator beside an interface grinds raw iron on its EU, a recipe with a chance output is not offered`(@TempDir world: Path) {
        val host = machineBeside(world, "modern_industrialization:electric_macerator", "minecraft:raw_iron", "minecraft:coal")
        // Only the dust recipe is listed; the recipe with a chance output is left out.
        assertEquals(setOf("modern_industrialization:iron_dust"), rows())
        listOf("act SEARCH text=dust", "act PREVIEW row=0 qty=2", "act CONFIRM", "tick 100").forEach(host::run)
        // Without EU the job waits and the raw iron stays in storage.
        assertEquals(mapOf("minecraft:raw_iron" to 1L, "minecraft:coal" to 1L), host.stored())
        // Inserting 400 EU into the macerator at 4 4 4 lets the queued job run.
        listOf("energy 4 4 4 up insert 400", "tick 220").forEach(host::run)
        // The one raw iron became two dust, and the coal was never used.
        assertEquals(mapOf("modern_industrialization:iron_dust" to 2L, "minecraft:coal" to 1L), host.stored())
        host.stop()
    }
}
