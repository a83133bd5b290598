/*
 * Declares an item that carries a wireless range and builds its hover tooltip in order: a range
 * line, an optional pairing line read from the stack's custom data, then an instructions line.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.domain.network.WirelessRange
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag

class WirelessCardItem(properties: Properties, val range: WirelessRange) : Item(properties) {
    override fun appendHoverText(
        stack: ItemStack,
        context: TooltipContext,
        tooltip: MutableList<Component>,
        flag: TooltipFlag
    ) {
        // The lowercased range name selects the translation key, so a range named LONG gives
        // "gui.nexus_storage.wireless.range.long".
        tooltip += Component.translatable(
            "gui.nexus_storage.wireless.range.${range.name.lowercase()}"
        )
        // Stacks without custom data, without the nexus_wireless compound, or without an anchor
        // UUID get no pairing line.
        stack.get(DataComponents.CUSTOM_DATA)?.copyTag()
            ?.getCompound("nexus_wireless")
            ?.takeIf { it.hasUUID("anchor") }
            ?.let {
                tooltip += Component.translatable(
                    "gui.nexus_storage.wireless.paired_to",
                    it.getUUID("anchor").toString().take(8),
                    it.getString("dimension")
                )
            }
        tooltip += Component.translatable("gui.nexus_storage.wireless.instructions")
    }
}
