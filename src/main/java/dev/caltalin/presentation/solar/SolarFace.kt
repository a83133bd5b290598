/*
 * Pairs an IndustrialFace geometry with an integer part.
 */
package dev.caltalin.presentation.solar

import dev.caltalin.presentation.block.IndustrialFace

/**
 * Equality and hashing compare both fields.
 */
internal data class SolarFace(val geometry: IndustrialFace, val part: Int)
