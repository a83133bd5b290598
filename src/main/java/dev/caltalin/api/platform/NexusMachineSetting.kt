package dev.caltalin.api.platform

import net.minecraft.network.chat.Component

/** A machine setting with its choices and the one selected. */
data class NexusMachineSetting(
    val id: String,
    val label: Component,
    val values: List<NexusMachineSettingValue>,
    val selected: String,
    val editable: Boolean,
)
