/*
 * Holds minimum compute, memory and generation; satisfied passes only when each given value meets
 * or exceeds its floor.
 */
package dev.caltalin.api.production

public data class ProductionRequirements(
    val minimumCompute: Long = 0L,
    val minimumMemory: Long = 0L,
    val minimumGeneration: Int = 0,
) {
    init {
        // Negative minimums or a generation outside 0..7 throw IllegalArgumentException.
        require(minimumCompute >= 0L && minimumMemory >= 0L && minimumGeneration in 0..7)
    }

    public fun satisfied(compute: Long, memory: Long, generation: Int): Boolean =
        compute >= minimumCompute && memory >= minimumMemory && generation >= minimumGeneration
}
