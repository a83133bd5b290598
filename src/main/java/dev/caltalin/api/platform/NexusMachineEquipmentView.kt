package dev.caltalin.api.platform

/** A machine that shows its installed upgrades. */
interface NexusMachineEquipmentView {
    fun equipment(): List<NexusMachineEquipment>
}
