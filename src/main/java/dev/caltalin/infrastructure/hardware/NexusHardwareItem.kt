/*
 * Builds the hover tooltip for hardware items from their HardwareDefinition. Lines are appended in
 * a fixed order: technology stage, then motherboard support and slots, CPU dispatch, memory,
 * capacities, IO, bandwidth, wireless range and power. Each section is added only when the
 * definition has a value for it. Every line goes through text, which prefixes a shared translation
 * key, or through technology for stage names.
 */
package dev.caltalin.infrastructure.hardware

import dev.caltalin.api.hardware.HardwareDefinition
import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.infrastructure.wireless.WirelessHardware
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import java.util.Locale

class NexusHardwareItem(
    properties: Properties,
    private val hardware: HardwareDefinition,
) : Item(properties) {
    override fun appendHoverText(
        stack: ItemStack,
        context: TooltipContext,
        lines: MutableList<Component>,
        flag: TooltipFlag,
    ) {
        lines += text("technology", technology(hardware.profile.generation))
        if (hardware.kind == HardwareKind.MOTHERBOARD) {
            lines += text("supports", technology(hardware.profile.maximumGeneration))
            // Slot kinds with a count of zero are left out. The kind name is passed with an empty
            // argument to fill its translation.
            hardware.slots.filterValues { it > 0 }.forEach { (kind, count) ->
                lines += text(
                    "slots",
                    Component.translatable("gui.nexus_storage.hardware.kind.${kind.name.lowercase()}", ""),
                    count,
                )
            }
        }
        if (hardware.kind == HardwareKind.CPU) {
            // This is compute power per operation cost, scaled by 20 ticks per second and shown
            // with two decimals in the root locale. For example, power 4 and cost 2 give 40.00.
            val dispatch = "%.2f".format(Locale.ROOT, hardware.computePower * 20.0 / hardware.operationCost)
            lines += text("dispatch", dispatch)
            lines += text("cpu_matching")
        }
        // Memory is shown only when it is positive, and it is formatted as a byte size.
        if (hardware.memory > 0L) lines += text("memory", DisplayAmounts.bytes(hardware.memory))
        hardware.capacities.forEach { (resourceType, amount) ->
            lines += text(
                "capacity",
                DisplayAmounts.decimal(amount),
                Component.translatable("resource_type.${resourceType.value.replace(':', '.')}"),
            )
        }
        hardware.profile.io?.let {
            lines += text("read", DisplayAmounts.decimal(it.read))
            lines += text("write", DisplayAmounts.decimal(it.write))
            lines += text("operations", it.operations)
        }
        hardware.profile.networkBandwidth?.let {
            lines += text("network", DisplayAmounts.decimal(it))
        }
        // The wireless range is looked up by the item's registry path alone, without its
        // namespace. Items with no entry get no range line.
        WirelessHardware.links[BuiltInRegistries.ITEM.getKey(stack.item).path]?.let { range ->
            lines += Component.translatable(
                "gui.nexus_storage.wireless.hardware_range",
                Component.translatable("gui.nexus_storage.wireless.range.${range.name.lowercase()}"),
            )
        }
        if (hardware.supplyPower > 0L) lines += text("supply", DisplayAmounts.decimal(hardware.supplyPower))
        // Idle power is passed as the raw number, while supply goes through decimal formatting.
        if (hardware.idlePower > 0L) lines += text("idle", hardware.idlePower)
    }

    /**
     * The key is appended to the shared hardware tooltip prefix, and the arguments fill the
     * translation's placeholders.
     */
    private fun text(key: String, vararg arguments: Any): MutableComponent =
        Component.translatable("tooltip.nexus_storage.hardware.$key", *arguments)

    /**
     * The stage number is placed directly into the translation key, so each generation needs its
     * own key.
     */
    private fun technology(generation: Int): MutableComponent =
        Component.translatable("gui.nexus_storage.technology.stage_$generation")
}
