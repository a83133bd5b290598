package dev.caltalin.api.platform

/**
 * Physical item machine that processes several operations at once, one per lane.
 */
interface NexusParallelPhysicalItemMachine : NexusPhysicalItemMachine {
    /** Number of lanes. */
    val parallelism: Int

    /** The lane [index], on the same block entity and with the same capabilities. */
    fun lane(index: Int): NexusPhysicalItemMachine
}
