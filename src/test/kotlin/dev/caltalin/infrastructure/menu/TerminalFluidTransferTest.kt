/*
 * Pours filled buckets into an AggregatedStorage with one fluid ledger, and fills empty ones from
 * it, through TerminalFluidTransfer. Each result carries the container left afterwards, the amount
 * committed and an error key. The tests check that storage changes only when a whole bucket moves
 * and that refused or invalid stacks leave it as it was.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.resource.ResourceLedger
import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.persistence.CoreRecord
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.io.TempDir

class TerminalFluidTransferTest {
    @TempDir
    lateinit var world: Path
    /**
     * Lazy, so the TempDir world is set before the host starts; only its registry access is kept.
     */
    private val transfer by lazy { TerminalFluidTransfer(NexusHost.start(world, PrintStream(OutputStream.nullOutputStream())).level.registryAccess()) }
    private val water = ResourceKey(ResourceTypeId.FLUID, "minecraft:water")

    /**
     * check makes setup fail if the prefill does not fit, instead of going on with an empty
     * ledger.
     */
    private fun storage(capacity: Long, stored: Long = 0) = AggregatedStorage(listOf(CoreRecord(
        UUID.randomUUID(),
        ResourceLedger(mapOf(ResourceTypeId.FLUID to capacity)).apply { if (stored > 0) check(insert(ResourceStack(water, stored))) },
        null,
    ) {}))

    @Test
    fun `a filled bucket is poured whole into storage with room for it, or not at all`() {
        val roomy = storage(4000)
        // With room for it, the water bucket goes back empty, 1000 is committed and the ledger
        // holds exactly 1000.
        val poured = transfer.deposit(ItemStack(Items.WATER_BUCKET), roomy)
        assertEquals(listOf(Items.BUCKET, 1000L, ""), listOf(poured.container.item, poured.committedAmount, poured.error))
        assertEquals(mapOf(water to 1000L), roomy.stored())

        val small = storage(500)
        // A capacity of 500 cannot take 1000, so nothing is poured: the bucket stays full, 0 is
        // committed and storage stays empty.
        val refused = transfer.deposit(ItemStack(Items.WATER_BUCKET), small)
        assertEquals(listOf(Items.WATER_BUCKET, 0L, "storage_full"), listOf(refused.container.item, refused.committedAmount, refused.error))
        assertEquals(emptyMap(), small.stored())
    }

    @Test
    fun `only a single container with fluid in it is poured`() {
        val storage = storage(4000)
        // A stack of two buckets is refused before any pouring, and coal or an empty bucket is not
        // a container with fluid in it.
        assertEquals("single_container", transfer.deposit(ItemStack(Items.WATER_BUCKET, 2), storage).error)
        assertEquals("fluid_container", transfer.deposit(ItemStack(Items.COAL), storage).error)
        assertEquals("fluid_container", transfer.deposit(ItemStack(Items.BUCKET), storage).error)
        assertEquals(emptyMap(), storage.stored())
    }

    @Test
    fun `an empty bucket is filled only with a whole bucket of a stored fluid`() {
        val storage = storage(4000, stored = 1500)
        // A bucket that is already full is refused with fluid_unavailable, the same key as for
        // lava, which is not stored.
        assertEquals("fluid_unavailable", transfer.withdraw(ItemStack(Items.WATER_BUCKET), water, storage).error)
        assertEquals("fluid_container", transfer.withdraw(ItemStack(Items.COAL), water, storage).error)
        assertEquals("fluid_unavailable", transfer.withdraw(ItemStack(Items.BUCKET), ResourceKey(ResourceTypeId.FLUID, "minecraft:lava"), storage).error)

        // The first fill takes 1000 of the 1500, leaving 500.
        assertEquals(Items.WATER_BUCKET, transfer.withdraw(ItemStack(Items.BUCKET), water, storage).container.item)
        assertEquals(mapOf(water to 500L), storage.stored())
        // 500 is short of a bucket, so the bucket comes back empty and the ledger does not change.
        val short = transfer.withdraw(ItemStack(Items.BUCKET), water, storage)
        assertEquals(listOf(Items.BUCKET, "fluid_unavailable"), listOf(short.container.item, short.error))
        assertEquals(mapOf(water to 500L), storage.stored())
    }
}
