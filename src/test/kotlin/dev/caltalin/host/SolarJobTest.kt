/*
 * Places solar generators at fixed positions in creative mode at set times of day, ticks, and
 * checks each SolarGeneratorBlockEntity's structure, status and generation. The first test places
 * one generator of every tier at noon and expects each to reach its peak daytime output. The
 * second test checks that a block above a generator stops it while a glass pane does not. It also
 * checks that a pane in a crown refuses the industrial array, that morning gives less, and that
 * night leaves only the lunar array generating.
 */
package dev.caltalin.host

import dev.caltalin.domain.energy.SolarStatus
import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.infrastructure.solar.SolarGeneratorBlockEntity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.io.TempDir

class SolarJobTest {
    @Test
    fun `every tier forms its multiblock and generates its peak at noon under open sky, shown in its status menu`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        // Two rows far enough apart for the widest crowns, within the chunks loaded around the player.
        val roots = SolarTier.entries.zip(listOf(BlockPos(3, 4, 0), BlockPos(-24, 4, 16), BlockPos(-12, 4, 16), BlockPos(2, 4, 16),
            BlockPos(18, 4, 16), BlockPos(-20, 4, 34), BlockPos(2, 4, 34))).toMap()
        host.run("mode creative")
        // Time 6000 is noon, when every tier is expected at its peak.
        host.run("time 6000")
        // The slot selected is the tier's ordinal, matching the order in which the items are
        // given.
        roots.forEach { (tier, root) -> listOf("give nexus_storage:${tier.id}", "select ${tier.ordinal}", "place ${root.x} ${root.y} ${root.z}").forEach(host::run) }
        listOf("tick 400", "use 3 4 0", "menu").forEach(host::run)
        roots.forEach { (tier, root) ->
            val generator = host.level.getBlockEntity(root) as SolarGeneratorBlockEntity
            assertTrue(generator.structureReady, "$tier")
            // Generation is compared with tier.peakDay exactly, so any shortfall at noon fails the
            // test.
            assertEquals(SolarStatus.GENERATING to tier.peakDay, generator.status to generator.generation, "$tier")
        }
        // The menu opened at 3 4 0 is the first tier's generator, which shows 128 FE/t, all of it
        // from sunlight.
        assertTrue("  solar_generator GENERATING, stored " in output.toString() && "generation 128 FE/t (sunlight 128, astral 0)" in output.toString(), output.toString())
        host.stop()
        assertFalse("error" in output.toString(), output.toString())
    }

    @Test
    fun `shade stops a generator and a glass pane does not, morning gives less, night nothing but to a lunar array, an unfitting footprint is refused`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(ByteArrayOutputStream()))
        listOf("solar_generator", "solar_array_lunar", "solar_array_industrial").forEach { host.run("give nexus_storage:$it") }
        listOf(
            "give minecraft:furnace", "give minecraft:glass_pane", "mode creative", "time 6000",
            "place 3 4 0", "place 3 4 -3", "select 3", "place 3 5 0", "select 4", "place 3 5 -3", "select 1", "place 8 4 8",
            // The pane stands in the industrial array's crown.
            "select 2", "place 3 4 -6", "tick 150",
        ).forEach(host::run)
        fun generator(x: Int, z: Int) = host.level.getBlockEntity(BlockPos(x, 4, z)) as SolarGeneratorBlockEntity
        // The furnace at 3 5 0 above the generator at 3 4 0 brings its output to 0.
        assertEquals(SolarStatus.OBSTRUCTED to 0, generator(3, 0).status to generator(3, 0).generation)
        // The pane at 3 5 -3 leaves the second generator its full 128.
        assertEquals(SolarStatus.GENERATING to 128, generator(3, -3).status to generator(3, -3).generation)
        // Nothing stands at 3 4 -6, because placing the industrial array there was refused.
        assertEquals(Blocks.AIR, host.level.getBlockState(BlockPos(3, 4, -6)).block)

        listOf("time 1000", "tick 50").forEach(host::run)
        assertEquals(SolarStatus.GENERATING, generator(3, -3).status)
        // Time 1000 is morning, so output must be above 0 but below the noon value of 128.
        assertTrue(generator(3, -3).generation in 1 until 128, "${generator(3, -3).generation}")

        listOf("time 18000", "tick 150").forEach(host::run)
        assertEquals(SolarStatus.NIGHT to 0, generator(3, -3).status to generator(3, -3).generation)
        // At time 18000 the ordinary generator produces nothing, while the lunar array at 8 4 8
        // produces its peak night output.
        assertEquals(SolarStatus.ASTRAL to SolarTier.LUNAR.peakNight, generator(8, 8).status to generator(8, 8).generation)
        host.stop()
    }
}
