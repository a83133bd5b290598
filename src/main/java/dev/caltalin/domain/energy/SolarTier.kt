/*
 * Lists generator tiers in ascending size and output, and derives capacity, output and fold
 * geometry from each tier's constructor values. Declaration order matters, because secondaryWings
 * compares ordinals against INDUSTRIAL.
 */
package dev.caltalin.domain.energy

/** Solar generator tiers with their size, output and deployment geometry. */
enum class SolarTier(val id: String, val baseWidth: Int, val width: Int, val height: Int, val peakDay: Int, val peakNight: Int,
    val deploymentTicks: Int, val arms: Int, val segments: Int, val rootRadius: Double, val petalWidth: Double) {
    COMPACT("solar_generator", 1, 1, 1, 128, 0, 80, 2, 1, 3.0, 8.8),
    EXPANDED("solar_array_expanded", 1, 3, 4, 512, 0, 140, 2, 2, 4.0, 14.0),
    ADVANCED("solar_array_advanced", 1, 5, 6, 2_048, 0, 180, 2, 3, 5.0, 22.0),
    INDUSTRIAL("solar_array_industrial", 3, 7, 8, 8_192, 0, 220, 2, 3, 7.0, 24.0),
    LUNAR("solar_array_lunar", 3, 9, 10, 32_768, 4_096, 260, 2, 3, 8.0, 30.0),
    ASTRAL("solar_array_astral", 3, 11, 12, 131_072, 32_768, 300, 2, 3, 9.0, 36.0),
    ORBITAL("solar_array_orbital", 3, 13, 15, 524_288, 131_072, 360, 2, 3, 10.0, 42.0);

    /**
     * Computed as a Long product; e.g. ORBITAL gives 524,288 × 500 = 262,144,000.
     */
    val capacity: Long get() = peakDay.toLong() * 500L
    val outputPerTick: Int get() = peakDay * 2
    val nocturnal: Boolean get() = peakNight > 0
    /**
     * E.g. EXPANDED has radius 3×8−2 = 22, segment length (22−4)/2 = 9, rest pivot 29, raised
     * pivot 42 and lift 13.
     */
    val radius: Double get() = width * 8.0 - if (secondaryWings) 3.0 else 2.0
    val segmentLength: Double get() = (radius - rootRadius) / segments
    val restPivot: Double get() = if (this == COMPACT) 6.5 else segmentLength + if (secondaryWings) 22.0 else 20.0
    val raisedPivot: Double get() = if (this == COMPACT) 9.5 else height * 8.0 + 10.0
    val lift: Double get() = raisedPivot - restPivot
    /**
     * Raised pivot plus half a unit, divided by 16; EXPANDED gives 42.5/16 ≈ 2.66.
     */
    val collectorHeight: Double get() = if (this == COMPACT) 0.69 else (raisedPivot + 0.5) / 16.0
    val collectorHeightVoxels: Double get() = collectorHeight * 16.0
    // 75 degrees
    val maxTiltRadians: Double get() = 1.3089969389957472
    val trackingStart: Double get() = if (secondaryWings) 0.94 else 0.84
    val secondaryWings: Boolean get() = ordinal >= INDUSTRIAL.ordinal
    val primaryHingeHeight: Double get() = if (secondaryWings) 5.5 else 0.8
    /**
     * Returns null when no tier has the id.
     */
    companion object { fun fromId(id: String): SolarTier? = entries.firstOrNull { it.id == id } }
}
