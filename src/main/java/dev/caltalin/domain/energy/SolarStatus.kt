package dev.caltalin.domain.energy

/** Operating state of a solar array. */
enum class SolarStatus {
    NIGHT,
    NO_SUN,
    DEPLOYING,
    GENERATING,
    OBSTRUCTED,
    UNAVAILABLE,
    FULL,
    RETRACTING,
    RECOVERY,
    ASTRAL,
}
