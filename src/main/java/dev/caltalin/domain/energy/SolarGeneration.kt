/*
 * Maps environment, exposure, deployment fraction and stored energy to a status and a per-tick
 * output. status tests conditions in priority order, so sun and deployment states outrank
 * exposure, which outranks a full store. generation pays the tier's potential only when fully
 * deployed with CLEAR exposure.
 */
package dev.caltalin.domain.energy

object SolarGeneration {

    fun status(
        environment: SolarEnvironment,
        exposure: SolarExposure,
        deployment: Double,
        stored: Long,
        tier: SolarTier = SolarTier.COMPACT,
    ): SolarStatus = when {
        // A sunless world with collectors still out falls through to RETRACTING, because
        // shouldDeploy requires hasSun.
        !environment.hasSun && deployment <= 0.0 -> SolarStatus.NO_SUN
        !environment.shouldDeploy(tier) && deployment > 0.0 -> SolarStatus.RETRACTING
        !environment.shouldDeploy(tier) -> SolarStatus.NIGHT
        deployment < 1.0 -> SolarStatus.DEPLOYING
        exposure == SolarExposure.UNAVAILABLE -> SolarStatus.UNAVAILABLE
        exposure == SolarExposure.OBSTRUCTED -> SolarStatus.OBSTRUCTED
        stored >= tier.capacity -> SolarStatus.FULL
        tier.nocturnal && !environment.daylight -> SolarStatus.ASTRAL
        else -> SolarStatus.GENERATING
    }

    fun generation(
        environment: SolarEnvironment,
        exposure: SolarExposure,
        deployment: Double,
        tier: SolarTier = SolarTier.COMPACT,
    ): Int = if (deployment >= 1.0 && exposure == SolarExposure.CLEAR) environment.potential(tier) else 0
}
