package dev.caltalin.api.hardware

/** Generation range and optional drive I/O or network bandwidth of a hardware item. */
class HardwareProfile(
    val generation: Int = 1, val maximumGeneration: Int = 7, val io: DriveIo? = null, val networkBandwidth: Long? = null,
) { init { require(generation in 1..7); require(maximumGeneration in generation..7); require(networkBandwidth == null || networkBandwidth in 1..1_000_000_000L) } }
