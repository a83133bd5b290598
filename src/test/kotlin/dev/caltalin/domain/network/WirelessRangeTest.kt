/*
 * Checks WirelessRange.reaches. The shorter of the two ranges bounds the squared distance, and
 * when the flag is false only two INTERDIMENSIONAL ranges connect.
 */
package dev.caltalin.domain.network

import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class WirelessRangeTest {
    @Test
    fun `the shorter of two ranges decides, up to its reach and across dimensions only when interdimensional`() {
        // Distances are squared: 64.0 * 64 sits exactly on LOCAL's edge and passes, while one more
        // fails.
        assertTrue(WirelessRange.INTERDIMENSIONAL.reaches(WirelessRange.LOCAL, true, 64.0 * 64))
        assertFalse(WirelessRange.LOCAL.reaches(WirelessRange.INTERDIMENSIONAL, true, 64.0 * 64 + 1))
        assertTrue(WirelessRange.REGIONAL.reaches(WirelessRange.REGIONAL, true, 256.0 * 256))
        assertTrue(WirelessRange.INTERDIMENSIONAL.reaches(WirelessRange.DIMENSIONAL, true, 1e12))
        assertFalse(WirelessRange.INTERDIMENSIONAL.reaches(WirelessRange.DIMENSIONAL, false, 0.0))
        assertTrue(WirelessRange.INTERDIMENSIONAL.reaches(WirelessRange.INTERDIMENSIONAL, false, 0.0))
    }
}
