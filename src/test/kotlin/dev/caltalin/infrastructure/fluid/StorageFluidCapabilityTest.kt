/*
 * Wraps a ResourceLedger holding 1000 water and 2000 lava in 5000 of fluid capacity in a
 * StorageFluidCapability, through a StorageOwner whose record comes from a mutable list. It reads
 * the tanks and their capacities, then fills and drains through the handler and checks the ledger
 * afterwards. Clearing the list shows the handler with no record.
 */
package dev.caltalin.infrastructure.fluid

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.resource.ResourceLedger
import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.block.StorageOwner
import dev.caltalin.infrastructure.persistence.CoreRecord
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction
import org.junit.jupiter.api.io.TempDir

class StorageFluidCapabilityTest {
    @Test
    fun `a pipe sees a tank per stored fluid and one of free space, fills up to the free space and drains the first fluid`(@TempDir world: Path) {
        val level = NexusHost.start(world, PrintStream(OutputStream.nullOutputStream())).level
        val codec = FluidResourceCodec(level.registryAccess())
        val water = ResourceKey(ResourceTypeId.FLUID, "minecraft:water")
        val lava = ResourceKey(ResourceTypeId.FLUID, "minecraft:lava")
        val ledger = ResourceLedger(mapOf(ResourceTypeId.FLUID to 5000L)).apply {
            insert(ResourceStack(water, 1000))
            insert(ResourceStack(lava, 2000))
        }
        // A mutable list, so that clearing it later makes storageRecord return null.
        val records = mutableListOf(CoreRecord(UUID.randomUUID(), ledger, null) {})
        val handler = StorageFluidCapability(object : StorageOwner {
            override val resourceLevel = level
            override fun storageRecord() = records.firstOrNull()
        })
        // An empty stack maps to null, so the free-space tank compares as null.
        fun FluidStack.entry() = if (isEmpty) null else codec.key(this) to amount

        // Lava, the larger amount, is listed before water, followed by the empty tank of free
        // space.
        assertEquals(listOf(lava to 2000, water to 1000, null), (0 until handler.tanks).map { handler.getFluidInTank(it).entry() })
        // Each fluid tank holds its amount plus the 2000 of free space: lava 2000 + 2000 = 4000,
        // water 1000 + 2000 = 3000, and free space alone 2000.
        assertEquals(listOf(4000, 3000, 2000), (0 until handler.tanks).map(handler::getTankCapacity))
        // Of 5000 offered, only the 2000 of free space is accepted, leaving water at 3000 and no
        // room.
        assertEquals(2000, handler.fill(codec.stack(water, 5000), FluidAction.EXECUTE))
        assertEquals(0, handler.fill(codec.stack(water, 1), FluidAction.SIMULATE))
        // Draining by stack takes only that fluid, capped at the 3000 stored, however much is
        // asked.
        assertEquals(water to 3000, handler.drain(codec.stack(water, 9000), FluidAction.SIMULATE).entry())
        // Draining by amount takes from the first tank, lava, leaving 1500.
        assertEquals(lava to 500, handler.drain(500, FluidAction.EXECUTE).entry())
        assertEquals(mapOf(water to 3000L, lava to 1500L), ledger.snapshot().stored)

        // Without a record the handler shows no tanks and accepts nothing.
        records.clear()
        assertEquals(0, handler.tanks)
        assertEquals(0, handler.fill(codec.stack(water, 1000), FluidAction.EXECUTE))
    }
}
