package dev.caltalin.infrastructure.external

import dev.caltalin.infrastructure.machine.NativePhysicalMachine

/**
 * Orders machines by id.
 */
internal class WorldExternalNetworksViewInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as NativePhysicalMachine).id, (b as NativePhysicalMachine).id)
}
