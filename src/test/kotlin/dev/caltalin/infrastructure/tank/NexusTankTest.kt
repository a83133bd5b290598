/*
 * Places a fluid tank and a gas tank in a NexusHost world and works the fluid tank through the
 * NeoForge fluid handler capability, then quarantines it by loading a tag with a tankVersion it
 * refuses. Once quarantined, the same handler refuses fills and a break command leaves the block
 * entity in place with a protection message.
 */
package dev.caltalin.infrastructure.tank

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.host.NexusHost
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction
import org.junit.jupiter.api.io.TempDir

class NexusTankTest {
    @Test
    fun `a fluid tank holds ten buckets of one fluid, a gas tank has no fluid handler, a quarantined tank refuses pipes and breaking`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(OutputStream.nullOutputStream()))
        listOf("mode creative", "give nexus_storage:fluid_tank", "give nexus_storage:gas_tank", "place 5 4 4", "select 1", "place 6 4 4")
            .forEach(host::run)
        val codec = FluidResourceCodec(host.level.registryAccess())
        val water = ResourceKey(ResourceTypeId.FLUID, "minecraft:water")
        // The handler is looked up once; the later fill shows quarantine acts through this same
        // handler.
        val handler = host.level.getCapability(Capabilities.FluidHandler.BLOCK, BlockPos(5, 4, 4), Direction.WEST)!!

        // 12,000 mB offered, 10,000 accepted: the tank holds ten buckets.
        assertEquals(10_000, handler.fill(codec.stack(water, 12_000), FluidAction.EXECUTE))
        // A tank holding water drains nothing when lava is asked for.
        assertTrue(handler.drain(codec.stack(ResourceKey(ResourceTypeId.FLUID, "minecraft:lava"), 1000), FluidAction.EXECUTE).isEmpty)
        // Draining by amount takes 4,000 of the 10,000, leaving 6,000.
        assertEquals(4000, handler.drain(4000, FluidAction.EXECUTE).amount)
        assertEquals(6000, handler.getFluidInTank(0).amount)
        // The gas tank at 6 4 4 exposes no fluid handler.
        assertNull(host.level.getCapability(Capabilities.FluidHandler.BLOCK, BlockPos(6, 4, 4), Direction.WEST))

        val tank = host.level.getBlockEntity(BlockPos(5, 4, 4)) as NexusTankBlockEntity
        // tankVersion 2 is a version the tank will not read, which quarantines it.
        tank.loadWithComponents(CompoundTag().apply { putInt("tankVersion", 2) }, host.level.registryAccess())
        assertEquals(0, handler.fill(codec.stack(water, 1000), FluidAction.EXECUTE))
        host.run("break 5 4 4")
        // Identity check: the same block entity is still in the level.
        assertTrue(host.level.getBlockEntity(BlockPos(5, 4, 4)) === tank)
        assertEquals("gui.nexus_storage.protection.unavailable", host.player.receivedMessages.last().string)
    }
}
