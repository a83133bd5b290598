/*
 * Gives a machine host's level and stored record; installed machines are mutable unless
 * overridden.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.persistence.MachineHostRecord
import net.minecraft.world.level.Level

interface MachineOwner {
    val machineLevel: Level?
    fun machineRecord(): MachineHostRecord?
    val installedMachinesMutable: Boolean
        get() = true
}
