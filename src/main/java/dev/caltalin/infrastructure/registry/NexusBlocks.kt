/*
 * Declares every block of the mod in one deferred register, built from three property presets that
 * layer on each other: solid metal, then non-occluding, then dynamic shape. Block families are
 * registered by iterating an enum or definition list: transfer ports, industrial machines, tanks
 * and solar tiers. NexusItems and NexusBlockEntities read the resulting maps to create matching
 * items and entity bindings, so a new entry in those sources yields a block, an item and an entity
 * binding together. The solar part cell is the only block here that NexusItems gives no item.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.block.CreativeEnergySourceBlock
import dev.caltalin.infrastructure.block.ExternalInterfaceBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.MonitorPanelBlock
import dev.caltalin.infrastructure.block.NetworkControllerBlock
import dev.caltalin.infrastructure.block.NexusCableBlock
import dev.caltalin.infrastructure.block.ServerBlock
import dev.caltalin.infrastructure.block.TerminalBlock
import dev.caltalin.infrastructure.block.TransferPortBlock
import dev.caltalin.infrastructure.creature.CreatureDeviceBlock
import dev.caltalin.infrastructure.signage.InformationPanelBlock
import dev.caltalin.infrastructure.solar.SolarGeneratorBlock
import dev.caltalin.infrastructure.solar.SolarPartBlock
import dev.caltalin.infrastructure.tank.NexusTankBlock
import dev.caltalin.infrastructure.tank.TankKind
import dev.caltalin.integration.nexus.NexusIndustry
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredBlock
import net.neoforged.neoforge.registries.DeferredRegister

/** The mod's blocks; their items are in [NexusItems] and their block entity types in [NexusBlockEntities]. */
object NexusBlocks {
    /**
     * Ids are registered as nexus_storage:<name>.
     */
    private val blocks = DeferredRegister.createBlocks("nexus_storage")

    /**
     * Hardness 3 and blast resistance 6 with metal sounds; every other preset builds on this one.
     */
    private fun solid() = BlockBehaviour.Properties.of().strength(3.0F, 6.0F).sound(SoundType.METAL)

    // Blocks whose shape does not fill the cell.
    private fun shaped() = solid().noOcclusion()

    // Solar collision follows the moving panels, so the shape cannot be cached per state.
    private fun solar() = shaped().dynamicShape()

    /**
     * Full solid cube, unlike the terminal and cable below, which use the non-occluding preset.
     */
    val controller: DeferredBlock<NetworkControllerBlock> =
        blocks.registerBlock("controller", { NetworkControllerBlock(it) }, solid())
    val server: DeferredBlock<ServerBlock> = blocks.registerBlock("server", { ServerBlock(it) }, solid())
    val terminal: DeferredBlock<TerminalBlock> = blocks.registerBlock("terminal", { TerminalBlock(it) }, shaped())
    val cable: DeferredBlock<NexusCableBlock> = blocks.registerBlock("cable", { NexusCableBlock(it) }, shaped())
    val externalInterface: DeferredBlock<ExternalInterfaceBlock> =
        blocks.registerBlock("external_interface", { ExternalInterfaceBlock(it) }, solid())
    val monitorPanel: DeferredBlock<MonitorPanelBlock> =
        blocks.registerBlock("monitor_panel", { MonitorPanelBlock(it) }, shaped())
    val informationPanel: DeferredBlock<InformationPanelBlock> =
        blocks.registerBlock("information_panel", { InformationPanelBlock(it) }, shaped())
    /**
     * Each block id is the lowercase enum name, so a constant named A_B gets id a_b; the map keeps
     * the kind as its key for later lookups.
     */
    val transferPorts: Map<TransferPortKind, DeferredBlock<TransferPortBlock>> = TransferPortKind.entries.associateWith { kind ->
        blocks.registerBlock(kind.name.lowercase(), { TransferPortBlock(kind, it) }, shaped())
    }
    /**
     * Keyed by machine id, which is also used unchanged as the block id.
     */
    val industrial: Map<String, DeferredBlock<IndustrialMachineBlock>> = NexusIndustry.machines.associate { machine ->
        machine.id to blocks.registerBlock(machine.id, { IndustrialMachineBlock(machine, it) }, shaped())
    }
    /**
     * Ids come from TankKind.id, not from the enum name.
     */
    val tanks: Map<TankKind, DeferredBlock<NexusTankBlock>> = TankKind.entries.associateWith { kind ->
        blocks.registerBlock(kind.id, { NexusTankBlock(kind, it) }, shaped())
    }
    /**
     * true marks the capture device; the release block below passes false.
     */
    val creatureCapture: DeferredBlock<CreatureDeviceBlock> =
        blocks.registerBlock("creature_capture", { CreatureDeviceBlock(true, it) }, shaped())
    val creatureRelease: DeferredBlock<CreatureDeviceBlock> =
        blocks.registerBlock("creature_release", { CreatureDeviceBlock(false, it) }, shaped())
    /**
     * Ids come from SolarTier.id; NexusItems relies on the block items getting these same ids.
     */
    val solarGenerators: Map<SolarTier, DeferredBlock<SolarGeneratorBlock>> = SolarTier.entries.associateWith { tier ->
        blocks.registerBlock(tier.id, { SolarGeneratorBlock(tier, it) }, solar())
    }
    /** Invisible cell of a solar generator's footprint; it has no item. */
    val solarPart: DeferredBlock<SolarPartBlock> = blocks.registerBlock("solar_part", { SolarPartBlock(it) }, solar())
    /**
     * Uses the solid preset, so its shape is a full occluding cube.
     */
    val creativeEnergySource: DeferredBlock<CreativeEnergySourceBlock> =
        blocks.registerBlock("creative_energy_source", { CreativeEnergySourceBlock(it) }, solid())

    /**
     * Must be called with the mod event bus before any holder here is read.
     */
    fun register(bus: IEventBus) {
        blocks.register(bus)
    }
}
