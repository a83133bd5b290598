/*
 * Converts float pose inputs to doubles for SolarKinematics, exposes its amount as a float and
 * forwards per-part point transforms. SolarMesh builds one of these for each item azimuth.
 */
package dev.caltalin.presentation.solar

import dev.caltalin.domain.energy.SolarKinematics
import dev.caltalin.domain.energy.SolarTier

/** Client-side wrapper around the domain solar kinematics. */
internal class SolarPose(
    deployment: Float,
    tilt: Float,
    azimuth: Float,
    tier: SolarTier = SolarTier.COMPACT,
) {
    private val motion = SolarKinematics(tier, deployment.toDouble(), tilt.toDouble(), azimuth.toDouble())
    val amount = motion.amount.toFloat()

    fun transform(point: FloatArray, part: Int): FloatArray = motion.transform(point, part)
}
