package dev.caltalin.domain.energy

/** A point or offset in the block-pixel space of a solar array model. */
data class SolarPoint(val x: Double, val y: Double, val z: Double)
