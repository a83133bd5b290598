package dev.caltalin.api.hardware

/**
 * Read and write throughput and operation limit of a drive.
 */
class DriveIo(
    val read: Long,
    val write: Long,
    val operations: Int,
) {
    init {
        require(read in 1..1_000_000_000L)
        require(write in 1..1_000_000_000L)
        require(operations in 1..65_536)
    }
}
