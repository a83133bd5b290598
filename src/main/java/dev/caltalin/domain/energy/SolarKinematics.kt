/*
 * Maps model-space points of a solar generator's numbered parts to their posed positions for one
 * deployment fraction, tracking tilt and azimuth. For each part, project applies a chain of
 * translations and rotations whose angles depend only on the part and the constructor values.
 * transform(part) samples that chain at the origin and at three unit points to build an affine
 * Transform, which is cached per part. Point and box queries then go through the cached Transform.
 * The compact tier uses its own, shorter chain in compact.
 */
package dev.caltalin.domain.energy

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** Solar-following rotation and deployable-array kinematics. */
class SolarKinematics(
    val tier: SolarTier,
    deployment: Double,
    tilt: Double,
    private val azimuth: Double,
) {
    val amount = deployment.coerceIn(0.0, 1.0)
    /**
     * Rises over the first 30% (compact) or 24% of deployment; e.g. amount 0.12 on a non-compact
     * tier gives smooth(0.5) = 0.5, so half of tier.lift.
     */
    private val lift = tier.lift * smooth(amount / if (tier == SolarTier.COMPACT) 0.30 else 0.24)
    /**
     * Tilt is clamped to ±maxTiltRadians and ramps in only after trackingStart; with 0.84 and
     * amount 0.92 the ramp input is 0.5, so half the clamped tilt applies.
     */
    private val tracking = tilt.coerceIn(-tier.maxTiltRadians, tier.maxTiltRadians) *
        smooth((amount - tier.trackingStart) / (1 - tier.trackingStart))
    /**
     * Filled lazily and never cleared, so an instance only ever reflects its constructor values.
     */
    private val transforms = mutableMapOf<Int, Transform>()

    // The compact generator only starts tilting in the last quarter of its deployment.
    private val tiltForCompact = tilt.coerceIn(-tier.maxTiltRadians, tier.maxTiltRadians) *
        smooth((amount - 0.75) / 0.25)

    private class Transform(val origin: SolarPoint, val x: SolarPoint, val y: SolarPoint, val z: SolarPoint) {
        fun apply(point: SolarPoint) = SolarPoint(
            origin.x + x.x * point.x + y.x * point.y + z.x * point.z,
            origin.y + x.y * point.x + y.y * point.y + z.y * point.z,
            origin.z + x.z * point.x + y.z * point.y + z.z * point.z,
        )

        // The center goes through the full transform, and each output half-extent sums the input
        // half-extents weighted by the absolute matrix entries, giving the axis-aligned box that
        // encloses the transformed box.
        fun bounds(box: SolarBox): SolarBox {
            val center = apply(SolarPoint((box.minX + box.maxX) / 2, (box.minY + box.maxY) / 2, (box.minZ + box.maxZ) / 2))
            val ex = (box.maxX - box.minX) / 2
            val ey = (box.maxY - box.minY) / 2
            val ez = (box.maxZ - box.minZ) / 2
            val rx = abs(x.x) * ex + abs(y.x) * ey + abs(z.x) * ez
            val ry = abs(x.y) * ex + abs(y.y) * ey + abs(z.y) * ez
            val rz = abs(x.z) * ex + abs(y.z) * ey + abs(z.z) * ez
            return SolarBox(center.x - rx, center.y - ry, center.z - rz, center.x + rx, center.y + ry, center.z + rz)
        }
    }

    fun transform(point: SolarPoint, part: Int): SolarPoint = transform(part).apply(point)

    fun transform(point: FloatArray, part: Int): FloatArray =
        transform(SolarPoint(point[0].toDouble(), point[1].toDouble(), point[2].toDouble()), part)
            .let { floatArrayOf(it.x.toFloat(), it.y.toFloat(), it.z.toFloat()) }

    fun bounds(box: SolarBox, part: Int): SolarBox = transform(part).bounds(box)

    /**
     * Sampling four points is exact because, for a fixed part, project only translates and rotates
     * by angles that do not depend on the point.
     */
    private fun transform(part: Int): Transform = transforms.getOrPut(part) {
        val origin = project(SolarPoint(0.0, 0.0, 0.0), part)
        Transform(
            origin,
            project(SolarPoint(1.0, 0.0, 0.0), part) - origin,
            project(SolarPoint(0.0, 1.0, 0.0), part) - origin,
            project(SolarPoint(0.0, 0.0, 1.0), part) - origin,
        )
    }

    private fun project(point: SolarPoint, part: Int): SolarPoint {
        if (tier == SolarTier.COMPACT) return compact(point, part)
        return when {
            part == 0 || part == 6 -> point
            // Lift stages: part 100 gets a third of lift, 101 two thirds and 102 all of it.
            part in 100..102 -> point.copy(y = point.y + lift * (part - 99) / 3)
            else -> {
                var p = SolarPoint(point.x - 8, point.y - tier.restPivot, point.z - 8)
                // Parts 20-39 are arm segments (8 per arm) and 40-77 are leaves (16 per arm, two
                // sides per segment); e.g. part 53 is arm 0, segment 6, side +1. Once amount
                // reaches 1, folding is skipped.
                if (part in 20..77 && amount < 1) {
                    val leaf = part >= 40
                    val arm = if (leaf) (part - 40) / 16 else (part - 20) / 8
                    val segment = if (leaf) ((part - 40) % 16) / 2 else (part - 20) % 8
                    val angle = PI * 2 * arm / tier.arms
                    // Turns the arm into a shared frame so every fold can hinge about Z and X; the
                    // rotateY(angle) below turns it back.
                    p = p.rotateY(-angle)
                    if (leaf) {
                        val side = if ((part - 40) % 2 == 0) -1 else 1
                        val z = side * tier.petalWidth / 2
                        val y = if (side > 0) 1.6 else 0.8
                        // The +1 side unfolds from a half turn over amount 0.70-0.82, the -1 side
                        // over 0.82-0.94, each about a hinge at its own edge and height.
                        val delta = SolarPoint(p.x, p.y - y, p.z - z).rotateX(
                            -side * PI * (1 - smooth((amount - if (side > 0) 0.70 else 0.82) / 0.12)),
                        )
                        p = SolarPoint(delta.x, delta.y + y, delta.z + z)
                    }
                    // Walks from the part's own joint down to the root, so outer hinges act first
                    // and inner ones carry them; joint j opens over amount 0.20+0.10j to
                    // 0.48+0.10j, with hinge heights alternating between ±primaryHingeHeight.
                    for (joint in segment downTo 0) {
                        val hinge = tier.rootRadius + joint * tier.segmentLength
                        val hingeHeight = if (joint % 2 == 0) -1 else 1
                        val hingeHeightY = hingeHeight * tier.primaryHingeHeight
                        val open = smooth((amount - 0.20 - joint * 0.10) / 0.28)
                        val rotation = (if (joint == 0) -PI / 2 else if (joint % 2 == 1) PI else -PI) * (1 - open)
                        val delta = SolarPoint(p.x - hinge, p.y - hingeHeightY, p.z).rotateZ(rotation)
                        p = SolarPoint(delta.x + hinge, delta.y + hingeHeightY, delta.z)
                    }
                    p = p.rotateY(angle)
                }
                // Part 10 follows azimuth and lift but not the tracking tilt.
                if (part != 10) p = p.rotateZ(tracking)
                p = p.rotateY(azimuth)
                SolarPoint(p.x + 8, p.y + tier.restPivot + lift, p.z + 8)
            }
        }
    }

    private fun compact(point: SolarPoint, part: Int): SolarPoint {
        // Stretches everything above y = 2 as lift grows; at the full compact lift of 3 the factor
        // is 1 + 3/4.5 ≈ 1.67.
        if (part == 1) return point.copy(y = 2 + (point.y - 2) * (1 + lift / 4.5))
        if (part < 2 || part == 6) return point
        var p = SolarPoint(point.x - 8, point.y - 6.5, point.z - 8)
        // Side wings hinge at x = ±3 and unfold from a quarter turn between amount 0.20 and 0.75.
        if (part == 4 || part == 5) {
            val side = if (part == 4) -1 else 1
            val delta = SolarPoint(p.x - side * 3, p.y - 1.35, p.z)
                .rotateZ(-side * PI / 2 * (1 - smooth((amount - 0.20) / 0.55)))
            p = SolarPoint(delta.x + side * 3, delta.y + 1.35, delta.z)
        }
        if (part >= 3) p = p.rotateZ(tiltForCompact)
        p = p.rotateY(azimuth)
        return SolarPoint(p.x + 8, p.y + 6.5 + lift, p.z + 8)
    }

    companion object {
        private operator fun SolarPoint.minus(other: SolarPoint) = SolarPoint(x - other.x, y - other.y, z - other.z)

        /**
         * Clamped smoothstep: 0 maps to 0, 0.25 to 0.15625, 0.5 to 0.5 and 1 to 1, and inputs
         * outside [0, 1] saturate.
         */
        private fun smooth(value: Double): Double {
            val x = value.coerceIn(0.0, 1.0)
            return x * x * (3 - 2 * x)
        }

        private fun SolarPoint.rotateX(a: Double) =
            SolarPoint(x, y * cos(a) - z * sin(a), y * sin(a) + z * cos(a))

        private fun SolarPoint.rotateZ(a: Double) =
            SolarPoint(x * cos(a) - y * sin(a), x * sin(a) + y * cos(a), z)

        private fun SolarPoint.rotateY(a: Double) =
            SolarPoint(x * cos(a) + z * sin(a), y, -x * sin(a) + z * cos(a))
    }
}
