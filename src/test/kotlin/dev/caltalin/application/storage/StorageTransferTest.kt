/*
 * Exercises AggregatedStorage and StorageMigration over test drives. Preparing a transfer computes
 * per-drive amounts without touching contents, and only commit() writes them. Amounts are limited
 * by each drive's capacity and by a TransferAllowance that refills when ticked. Exact extraction
 * is all-or-nothing, and a commit fails whole if any drive changed after preparation.
 */
package dev.caltalin.application.storage

import dev.caltalin.Drive
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.item
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class StorageTransferTest {
    private val ore = item("ore")
    private val ingot = item("ingot")

    /** An allowance of [items] default-weight items per tick, already ticked once. */
    private fun allowance(items: Long) = TransferAllowance(items * 1000).apply { tick(true) }

    @Test
    fun `insertion spreads over drives within their write bandwidth`() {
        val fast = Drive(10, StorageTraffic(write = allowance(5)))
        val slow = Drive(100, StorageTraffic(write = allowance(3)))
        val storage = AggregatedStorage(listOf(fast, slow))

        // Capacity would take all 20, but the write allowances of 5 and 3 cap the insertion at 8.
        val transfer = storage.prepareInsertion(ResourceStack(ore, 20))
        assertEquals(listOf(8L, 5L, 3L), listOf(transfer.amount, transfer.amountAt(fast), transfer.amountAt(slow)))
        assertEquals(emptyMap(), storage.stored())
        transfer.commit()

        assertEquals(mapOf(ore to 5L), fast.stored())
        assertEquals(mapOf(ore to 3L), slow.stored())
        assertEquals(listOf(1, 1), listOf(fast.changes, slow.changes))
        assertEquals(0, storage.insertAtMost(ResourceStack(ore, 1))) // bandwidth spent for this tick
        // Unspent bandwidth accumulates over ticks; a drive not ticked gets none.
        repeat(2) { slow.traffic!!.write!!.tick(true) }
        // The slow drive gets 3 per tick and was ticked twice more, giving 6; the fast drive
        // gained nothing.
        assertEquals(6, storage.insertAtMost(ResourceStack(ore, 20)))
    }

    @Test
    fun `exact extraction takes from several drives or nothing at all`() {
        val first = Drive(64).put(ore, 5).put(ingot, 1)
        val second = Drive(64).put(ore, 5).put(ingot, 2)
        val storage = AggregatedStorage(listOf(first, second))

        // Only 3 ingots exist across both drives, so asking for 5 fails, and neither drive loses
        // any of its 10 ore.
        assertNull(storage.prepareExtractionExact(mapOf(ore to 8L, ingot to 5L)))
        assertEquals(mapOf(ore to 10L, ingot to 3L), storage.stored())

        storage.prepareExtractionExact(mapOf(ore to 8L))!!.commit()
        // 8 ore were taken: all 5 from the first drive and 3 from the second, which leaves 2.
        assertEquals(mapOf(ingot to 1L), first.stored())
        assertEquals(mapOf(ore to 2L, ingot to 2L), second.stored())
    }

    @Test
    fun `transfer is refused whole when a drive changed after preparation`() {
        val first = Drive(4)
        val second = Drive(64)
        val transfer = AggregatedStorage(listOf(first, second)).prepareInsertion(ResourceStack(ore, 10))
        // The first drive's capacity of 4 put 6 ore on this drive; touching it now invalidates the
        // prepared transfer.
        second.put(ingot, 1)

        // The commit throws, and the first drive stays empty, so no part of the transfer is
        // written.
        assertFailsWith<IllegalStateException> { transfer.commit() }
        assertEquals(emptyMap(), first.stored())
        assertEquals(mapOf(ingot to 1L), second.stored())
    }

    @Test
    fun `migration moves a drive's content within capacity and read bandwidth`() {
        val source = Drive(64, StorageTraffic(read = allowance(12))).put(ingot, 4).put(ore, 10)
        val small = Drive(6)
        val large = Drive(100)

        val migration = StorageMigration.prepare(source, listOf(small, large))
        // The read allowance of 12 caps the move at 4 ingots plus 8 of the 10 ore. The small drive
        // (capacity 6) takes 4 ingots and 2 ore, and the large drive takes the other 6 ore.
        assertEquals(mapOf(ingot to 4L, ore to 8L), migration.moved)
        migration.commit()

        assertEquals(mapOf(ore to 2L), source.stored())
        assertEquals(mapOf(ingot to 4L, ore to 2L), small.stored())
        assertEquals(mapOf(ore to 6L), large.stored())
        // The migration spent the whole read allowance of 12.
        assertEquals(0, source.traffic!!.read!!.available)
    }

    @Test
    fun `migration takes a bounded window of resource types`() {
        val source = Drive(64).put(ingot, 4).put(ore, 10)
        // Of ingot and ore, offset 1 with maximumTypes 1 selects ore alone.
        assertEquals(mapOf(ore to 10L), StorageMigration.prepare(source, listOf(Drive(64)), maximumTypes = 1, offset = 1).moved)
    }
}
