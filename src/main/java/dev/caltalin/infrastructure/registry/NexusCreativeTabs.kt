/*
 * Registers one creative tab in the nexus_storage namespace and fills it when its contents are
 * built. The block groups come first, then the two handheld items and the sorted hardware, then
 * cards, modules and both component maps, with the debug stick last. register must be given the
 * mod event bus for the deferred tab to be created.
 */
package dev.caltalin.infrastructure.registry

import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.ItemStack
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

object NexusCreativeTabs {
    private val tabs = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "nexus_storage")
    /**
     * displayItems runs when the tab's contents are built, which is after registration, so the
     * holders it reads are bound by then.
     */
    private val main: DeferredHolder<CreativeModeTab, CreativeModeTab> = tabs.register("main") { ->
        CreativeModeTab.builder()
            .title(Component.literal("Nexus Storage"))
            .icon { ItemStack(NexusBlocks.controller.get()) }
            .displayItems { _, output ->
                NexusContentOrder.blockGroups().flatten().forEach(output::accept)
                output.accept(NexusItems.portableTerminal.get())
                output.accept(NexusItems.creatureTablet.get())
                NexusContentOrder.hardware().forEach(output::accept)
                NexusItems.wirelessCards.values.forEach { output.accept(it.get()) }
                NexusItems.modules.values.forEach { output.accept(it.get()) }
                // Material components come before the NexusItems components, and each map's
                // iteration order sets the order within it.
                NexusMaterials.components.values.forEach { output.accept(it.get()) }
                NexusItems.components.values.forEach { output.accept(it.get()) }
                output.accept(NexusItems.debugStick.get())
            }
            .build()
    }
    fun register(bus: IEventBus) = tabs.register(bus)
}
