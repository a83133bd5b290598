/*
 * Tests EnergyData: ownership by CoreLocation through create, release and claim, the detached
 * list, a write/read round trip and per-tick flow counters.
 */
package dev.caltalin.infrastructure.persistence

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertSame

class EnergyDataTest {
    private val data = EnergyData {}
    private val here = CoreLocation("minecraft:overworld", 1L)
    private val there = CoreLocation("minecraft:overworld", 2L)

    @Test
    fun `a released record is detached until a new owner claims it, and survives a write and read`() {
        val record = data.create(here, 1000).also { it.energy.receive(250) }
        data.create(here, 1000)
        // The record is still owned by here, so claiming it from there returns null.
        assertNull(data.claim(record.id, there))
        data.release(record.id, there) // not its owner
        assertEquals(emptyList(), data.detachedIds())
        data.release(record.id, here)
        assertEquals(listOf(record.id), data.detachedIds())

        // Stored energy and detached state both come back from the tag; claiming from there then
        // returns the very same record.
        val restored = EnergyData {}.apply { read(data.write()) }
        assertEquals(250L, restored.find(record.id)!!.energy.stored)
        assertSame(restored.find(record.id), restored.claim(record.id, there))
        assertEquals(emptyList(), restored.detachedIds())
        // A tag with dataVersion 2 is refused.
        assertFailsWith<IllegalArgumentException> { EnergyData {}.read(data.write().apply { putInt("dataVersion", 2) }) }
    }

    @Test
    fun `flow reports the current and the previous tick only`() {
        val record = data.create(here, 1000)
        // atTick opens a tick; received and consumed add to the current one.
        record.atTick(10)
        record.received(24)
        record.consumed(7)
        record.atTick(11)
        record.received(5)
        // flow(tick) gives received to consumed: tick 11 holds 5 and 0, tick 10 still holds 24 and
        // 7, and tick 9, older than the previous tick, reads 0 to 0.
        assertEquals(5L to 0L, record.flow(11))
        assertEquals(24L to 7L, record.flow(10))
        assertEquals(0L to 0L, record.flow(9))
    }
}
