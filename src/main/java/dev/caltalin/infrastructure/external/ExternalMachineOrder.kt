/*
 * Sorts ascending by id through compareValues; machines with equal ids compare as zero.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.infrastructure.machine.NativePhysicalMachine

/**
 * Orders machines by id.
 */
internal class ExternalMachineOrder : Comparator<NativePhysicalMachine> {
    override fun compare(a: NativePhysicalMachine, b: NativePhysicalMachine): Int =
        compareValues(a.id, b.id)
}
