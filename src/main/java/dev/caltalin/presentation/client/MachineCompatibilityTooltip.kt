/*
 * Looks up the hovered stack's registry id and, when either compatibility flag is set, appends a
 * coloured mode line and a grey conditions line.
 */
package dev.caltalin.presentation.client

import dev.caltalin.infrastructure.machine.MachineCompatibility
import net.minecraft.ChatFormatting
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent

/**
 * Adds a compact tooltip telling whether a machine item is supported when installed,
 * when physically placed, or both, according to [MachineCompatibility].
 */
object MachineCompatibilityTooltip {
    fun append(event: ItemTooltipEvent) {
        val stack = event.itemStack
        if (stack.isEmpty) return
        val itemId = BuiltInRegistries.ITEM.getKey(stack.item).toString()
        val hint = MachineCompatibility.hint(itemId)
        // Items with neither flag get no lines at all.
        if (!hint.installed && !hint.physical) return

        // Picks the translation key suffix; for example, installed true and physical false gives
        // "tooltip.nexus_storage.machine.installed".
        val mode = when {
            hint.installed && hint.physical -> "both"
            hint.installed -> "installed"
            else -> "physical"
        }
        event.toolTip.add(
            Component.translatable("tooltip.nexus_storage.machine.$mode")
                .withStyle(ChatFormatting.AQUA)
        )
        event.toolTip.add(
            Component.translatable("tooltip.nexus_storage.machine.conditions")
                .withStyle(ChatFormatting.DARK_GRAY)
        )
    }
}
