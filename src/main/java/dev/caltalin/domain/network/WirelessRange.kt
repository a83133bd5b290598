/*
 * Wireless tiers ordered from weakest to strongest; a link between two tiers is judged by the
 * weaker one.
 */
package dev.caltalin.domain.network

enum class WirelessRange(
    val reach: Int?,
    val interdimensional: Boolean = false,
) {
    LOCAL(64),
    EXTENDED(128),
    REGIONAL(256),
    DIMENSIONAL(null),
    INTERDIMENSIONAL(null, true),
    ;

    fun reaches(other: WirelessRange, sameDimension: Boolean, squaredDistance: Double): Boolean {
        require(squaredDistance >= 0.0 && squaredDistance.isFinite())
        // The lower ordinal wins, so LOCAL with REGIONAL uses reach 64: a squared distance of 4096
        // reaches and 4097 does not.
        val effective = entries[minOf(ordinal, other.ordinal)]
        if (!sameDimension) return effective.interdimensional
        // A null reach means there is no distance limit within one dimension.
        val configuredReach = effective.reach ?: return true
        return squaredDistance <= configuredReach.toDouble() * configuredReach
    }
}
