/*
 * Tests fluid transfer through pipe commands in two parts: a lone tank, then a server's storage on
 * a powered network. The first part fills the tank with water, tries lava, and opens and breaks it
 * while full. The stored stack and printed keys show that the lava and the break were both
 * refused. After a drain the same break removes the block. The second part checks the net fluid
 * left in the server after a lava fill and two drains.
 */
package dev.caltalin.host

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.tank.NexusTankBlockEntity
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

class TankJobTest {
    @Test
    fun `pipes fill and drain a tank that cannot be broken while full, and the storage server`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        val tank = BlockPos(5, 4, 4)
        listOf(
            "mode creative", "give nexus_storage:fluid_tank", "place 5 4 4",
            "pipe 5 4 4 west fill 3000 minecraft:water", "pipe 5 4 4 west fill 1000 minecraft:lava", "use 5 4 4", "break 5 4 4",
        ).forEach(host::run)
        val water = ResourceKey(ResourceTypeId.FLUID, "minecraft:water")
        // The value is 3000, not 4000, because the lava fill leaves the stored water stack
        // unchanged.
        assertEquals(ResourceStack(water, 3000), (host.level.getBlockEntity(tank) as NexusTankBlockEntity).stored)
        // Both are translation keys printed as text. tank.empty_before_break comes from the
        // refused break of the full tank.
        assertTrue("tank.amount[3000]" in output.toString() && "tank.empty_before_break" in output.toString(), output.toString())

        // This drains more than the 3000 held. The following break succeeds only because the tank
        // is then empty.
        listOf("pipe 5 4 4 west drain 5000", "break 5 4 4").forEach(host::run)
        assertEquals(Blocks.AIR, host.level.getBlockState(tank).block)

        listOf(
            "give nexus_storage:controller", "give nexus_storage:creative_energy_source", "give nexus_storage:cable 8",
            "give nexus_storage:server", "give nexus_storage:board_compact", "give nexus_storage:nx_8k",
            "give nexus_storage:memory_64k", "give nexus_storage:flash_4k", "give nexus_storage:link_16", "give nexus_storage:psu_24",
            "select 1", "place 0 4 4", "select 2", "place 0 4 5", "select 3", "place 1 4 4", "place 1 4 5", "place 2 4 5",
            "select 4", "place 2 4 4",
            "use 2 4 4", "shift 32", "shift 33", "shift 34", "shift 35", "shift 0", "shift 1", "tick 20", "close",
            "pipe 2 4 4 up fill 2000 minecraft:lava", "pipe 2 4 4 up drain 500 minecraft:lava", "pipe 2 4 4 up drain 1000 minecraft:water",
        ).forEach(host::run)
        val server = host.level.getBlockEntity(BlockPos(2, 4, 4)) as ServerBlockEntity
        // AggregatedStorage merges the server's storage records into one map. 2000 lava filled
        // minus 500 drained gives 1500, and the water drain adds no key because no water was
        // stored.
        assertEquals(mapOf(ResourceKey(ResourceTypeId.FLUID, "minecraft:lava") to 1500L), AggregatedStorage(server.storageRecords()).stored())
        host.stop()
        assertFalse("error:" in output.toString(), output.toString())
    }
}
