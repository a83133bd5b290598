/*
 * Declares every item of the mod in one deferred register. Block items are made from the
 * NexusBlocks holders, and each family map is carried over key for key with mapValues, so one key
 * looks up both a block and its item. The creative energy source is the only block with its own
 * item class instead of a simple block item. Standalone items come from an enum (wireless ranges)
 * and definition tables (hardware, manufacturing modules and components). No item is registered
 * for solarPart.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.block.CreativeEnergySourceItem
import dev.caltalin.infrastructure.creature.CreatureTabletItem
import dev.caltalin.infrastructure.hardware.NexusHardwareItem
import dev.caltalin.infrastructure.item.NexusDebugStickItem
import dev.caltalin.infrastructure.tank.TankKind
import dev.caltalin.infrastructure.wireless.PortableTerminalItem
import dev.caltalin.infrastructure.wireless.WirelessCardItem
import dev.caltalin.integration.nexus.NexusHardware
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.integration.nexus.NexusManufacturingModules
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredItem
import net.neoforged.neoforge.registries.DeferredRegister

/** Block items of [NexusBlocks], tools, wireless cards, hardware, manufacturing modules and components. */
object NexusItems {
    /**
     * Ids are registered as nexus_storage:<name>.
     */
    private val items = DeferredRegister.createItems("nexus_storage")

    /**
     * A simple block item takes its block's id, here nexus_storage:controller.
     */
    val controller: DeferredItem<BlockItem> = items.registerSimpleBlockItem(NexusBlocks.controller)
    val server: DeferredItem<BlockItem> = items.registerSimpleBlockItem(NexusBlocks.server)
    val terminal: DeferredItem<BlockItem> = items.registerSimpleBlockItem(NexusBlocks.terminal)
    val cable: DeferredItem<BlockItem> = items.registerSimpleBlockItem(NexusBlocks.cable)
    val externalInterface: DeferredItem<BlockItem> = items.registerSimpleBlockItem(NexusBlocks.externalInterface)
    val monitorPanel: DeferredItem<BlockItem> = items.registerSimpleBlockItem(NexusBlocks.monitorPanel)
    val informationPanel: DeferredItem<BlockItem> = items.registerSimpleBlockItem(NexusBlocks.informationPanel)
    /**
     * mapValues keeps the kind keys, so transferPorts[kind] here pairs with
     * NexusBlocks.transferPorts[kind].
     */
    val transferPorts: Map<TransferPortKind, DeferredItem<BlockItem>> =
        NexusBlocks.transferPorts.mapValues { (_, block) -> items.registerSimpleBlockItem(block) }
    /**
     * Keyed by machine id, just like the block map.
     */
    val industrial: Map<String, DeferredItem<BlockItem>> =
        NexusBlocks.industrial.mapValues { (_, block) -> items.registerSimpleBlockItem(block) }
    val tanks: Map<TankKind, DeferredItem<BlockItem>> =
        NexusBlocks.tanks.mapValues { (_, block) -> items.registerSimpleBlockItem(block) }
    val creatureCapture: DeferredItem<BlockItem> = items.registerSimpleBlockItem(NexusBlocks.creatureCapture)
    val creatureRelease: DeferredItem<BlockItem> = items.registerSimpleBlockItem(NexusBlocks.creatureRelease)
    // Item ids equal the tier ids: the client looks the items up by SolarTier.id.
    val solarGenerators: Map<SolarTier, DeferredItem<BlockItem>> =
        NexusBlocks.solarGenerators.mapValues { (_, block) -> items.registerSimpleBlockItem(block) }
    /**
     * Given its id explicitly, which matches the block's id, and constructed with the block
     * itself.
     */
    val creativeEnergySource: DeferredItem<CreativeEnergySourceItem> = items.registerItem("creative_energy_source") {
        CreativeEnergySourceItem(NexusBlocks.creativeEnergySource.get(), it)
    }

    // Bindings are read only from single stacks.
    val portableTerminal: DeferredItem<PortableTerminalItem> =
        items.registerItem("portable_terminal") { PortableTerminalItem(it.stacksTo(1)) }
    /**
     * Also limited to one per stack.
     */
    val creatureTablet: DeferredItem<CreatureTabletItem> =
        items.registerItem("creature_tablet") { CreatureTabletItem(it.stacksTo(1)) }
    /**
     * One per stack as well.
     */
    val debugStick: DeferredItem<NexusDebugStickItem> =
        items.registerItem("debug_stick") { NexusDebugStickItem(it.stacksTo(1)) }
    // Card ids are checked as "nexus_storage:wireless_<range>" by the wireless data.
    val wirelessCards: Map<WirelessRange, DeferredItem<WirelessCardItem>> = WirelessRange.entries.associateWith { range ->
        items.registerItem("wireless_${range.name.lowercase()}") { WirelessCardItem(it, range) }
    }
    /**
     * Keys of the hardware definition map become the item ids; each item is given its own
     * definition.
     */
    val hardware: Map<String, DeferredItem<NexusHardwareItem>> = NexusHardware.definitions.mapValues { (id, definition) ->
        items.registerItem(id) { NexusHardwareItem(it, definition) }
    }
    /**
     * Module definitions form a list, so each entry is keyed here by its id and gets a plain item
     * with default properties.
     */
    val modules: Map<String, DeferredItem<Item>> =
        NexusManufacturingModules.definitions.associate { it.id to items.registerSimpleItem(it.id) }
    /**
     * Components are bare ids; associateWith maps each id to its own plain item.
     */
    val components: Map<String, DeferredItem<Item>> = NexusIndustry.components.associateWith { items.registerSimpleItem(it) }

    /**
     * Must be called with the mod event bus before any holder here is read.
     */
    fun register(bus: IEventBus) {
        items.register(bus)
    }
}
