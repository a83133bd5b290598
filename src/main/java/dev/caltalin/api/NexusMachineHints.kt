package dev.caltalin.api

/** Hints naming the items that are physical machines. */
public fun interface NexusMachineHints {
    public fun physicalMachineItems(): Set<String>
}
