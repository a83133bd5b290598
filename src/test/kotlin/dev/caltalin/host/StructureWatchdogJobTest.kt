/*
 * Checks how multi-block machines come apart in one world. Breaking one cell of a fabricator in
 * survival must clear all four cells and leave a single dropped item that carries block entity
 * data. Breaking a solar array in creative must drop it only when it holds energy. drops() is
 * re-read after each phase, so earlier drops stay counted in later checks.
 */
package dev.caltalin.host

import dev.caltalin.infrastructure.solar.SolarGeneratorBlockEntity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.AABB
import org.junit.jupiter.api.io.TempDir

class StructureWatchdogJobTest {
    @Test
    fun `a broken fabricator cell takes the machine down to one item, a creative break of a charged solar array drops it and of an empty one not`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        // Scans an 80-block cube around the origin, which contains every position the test uses.
        // Each drop is reported as registry path plus whether it has BLOCK_ENTITY_DATA.
        fun drops() = host.level.getEntitiesOfClass(ItemEntity::class.java, AABB(-40.0, -40.0, -40.0, 40.0, 40.0, 40.0))
            .map { "${BuiltInRegistries.ITEM.getKey(it.item.item).path} ${it.item.has(DataComponents.BLOCK_ENTITY_DATA)}" }
        listOf(
            "mode creative", "give nexus_storage:fabricator", "give nexus_storage:solar_array_industrial", "place 1 4 6", "tick 5",
            "mode survival", "break 2 4 7", "tick 5",
        ).forEach(host::run)
        // The four cells form a 2 by 2 footprint from 1 4 6. The break hits 2 4 7, the corner
        // diagonal to the placed position.
        val cells = listOf(BlockPos(1, 4, 6), BlockPos(2, 4, 6), BlockPos(1, 4, 7), BlockPos(2, 4, 7))
        assertTrue(cells.all { host.level.getBlockState(it).block == Blocks.AIR })
        assertEquals(listOf("fabricator true"), drops())

        // Time is set and 300 ticks pass so that the array has stored energy, which the next
        // assertion requires before the break.
        listOf("mode creative", "time 6000", "select 1", "place -8 4 8", "tick 300").forEach(host::run)
        assertTrue((host.level.getBlockEntity(BlockPos(-8, 4, 8)) as SolarGeneratorBlockEntity).energy.record()!!.energy.stored > 0L)
        listOf("break -8 5 8", "tick 2").forEach(host::run)
        // Breaking the cell at y 5 must also clear the base at y 4 and the far cell at -9 9 9.
        assertTrue(listOf(BlockPos(-8, 4, 8), BlockPos(-8, 5, 8), BlockPos(-9, 9, 9)).all { host.level.getBlockState(it).block == Blocks.AIR })
        assertEquals(listOf("fabricator true", "solar_array_industrial true"), drops())
        // Placed again and broken at once, the array holds no energy, so no third drop appears and
        // the count stays at 2.
        listOf("place -8 4 8", "break -8 5 8", "tick 2").forEach(host::run)
        assertEquals(Blocks.AIR, host.level.getBlockState(BlockPos(-8, 4, 8)).block)
        assertEquals(2, drops().size)
        host.stop()
        assertFalse("error" in output.toString(), output.toString())
    }
}
