package dev.caltalin.api.platform

import net.minecraft.network.chat.Component

/** One choice of a machine setting. */
data class NexusMachineSettingValue(val id: String, val label: Component)
