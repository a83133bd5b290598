/*
 * Renders a Long as a short readable amount, scaling by 1000 with SI letters or by 1024 with
 * binary units through one shared loop.
 */
package dev.caltalin.application.format

import java.util.Locale
import kotlin.math.abs

object DisplayAmounts {
    fun decimal(value: Long): String =
        scaled(value, 1000.0, listOf("", "k", "M", "G", "T", "P", "E"))

    fun bytes(value: Long): String =
        scaled(value, 1024.0, listOf(" B", " KiB", " MiB", " GiB", " TiB", " PiB", " EiB"))

    fun compactBytes(value: Long): String = bytes(value).replace(" ", "")

    private fun scaled(value: Long, divisor: Double, suffixes: List<String>): String {
        var scaledValue = value.toDouble()
        var index = 0
        // The 0.05 margin moves values that would round up to the next unit, e.g. 999960 gives
        // 1.0M, not 1000.0k.
        while (abs(scaledValue) >= divisor - 0.05 && index < suffixes.lastIndex) {
            scaledValue /= divisor
            index++
        }
        return if (index == 0) "$value${suffixes[index]}"
        else String.format(Locale.ROOT, "%.1f%s", scaledValue, suffixes[index])
    }
}
