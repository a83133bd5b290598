/*
 * Axis-aligned box from two corners; construction throws if any minimum exceeds its maximum.
 */
package dev.caltalin.domain.energy

data class SolarBox(
    val minX: Double,
    val minY: Double,
    val minZ: Double,
    val maxX: Double,
    val maxY: Double,
    val maxZ: Double,
) {
    init {
        require(minX <= maxX && minY <= maxY && minZ <= maxZ)
    }
}
