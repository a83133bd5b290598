/*
 * Runs one blaze powder job on a thermopneumatic processing plant, fed coal from storage and lava
 * piped into the network.
 */
package dev.caltalin.integration.pneumaticcraft

import dev.caltalin.integration.machineBeside
import dev.caltalin.integration.stored
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class PneumaticCraftJobTest {
    @Test
    fun `a thermopneumatic processing plant beside an interface makes blaze powder of coal and piped lava`(@TempDir world: Path) {
        val host = machineBeside(world, "pneumaticcraft:thermopneumatic_processing_plant", "minecraft:coal")
        // The lava enters the block at 3 4 4 from its north side.
        listOf("pipe 3 4 4 north fill 1000 minecraft:lava", "act SEARCH text=blaze", "tick 20", "act PREVIEW row=0 qty=1", "act CONFIRM",
            "tick 80").forEach(host::run)
        // The job used the coal and 100 of the 1000 lava.
        assertEquals(mapOf("minecraft:blaze_powder" to 1L, "minecraft:lava" to 900L), host.stored())
        host.stop()
    }
}
