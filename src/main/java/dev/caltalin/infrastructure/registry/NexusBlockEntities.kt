/*
 * Declares every block entity type of the mod in one deferred register and binds each type to the
 * blocks that may carry it. Each builder runs only when the register fires and calls get() on
 * NexusBlocks holders, so those blocks must already be registered by then. The server block and
 * each industrial machine block each appear under two types (their own and structurePart). Which
 * entity a given cell gets is chosen by the block when it creates its entity; the lists here only
 * say which blocks each type may sit on.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.infrastructure.block.CreativeEnergySourceBlockEntity
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.block.StructurePartBlockEntity
import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.creature.CreatureDeviceBlockEntity
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import dev.caltalin.infrastructure.solar.SolarGeneratorBlockEntity
import dev.caltalin.infrastructure.tank.NexusTankBlockEntity
import net.minecraft.core.registries.Registries
import net.minecraft.world.level.block.entity.BlockEntityType
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

object NexusBlockEntities {
    /**
     * Entries are named under nexus_storage, so the node type becomes nexus_storage:node.
     */
    private val types = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "nexus_storage")

    /**
     * Plain network nodes: cable and terminal, and the controller and external interface, whose
     * entities subclass [NexusNodeBlockEntity]. Saved entities are recreated by their block.
     */
    val node: DeferredHolder<BlockEntityType<*>, BlockEntityType<NexusNodeBlockEntity>> = types.register("node") { ->
        BlockEntityType.Builder.of(
            { position, state -> (state.block as NexusNodeBlock).newBlockEntity(position, state) as NexusNodeBlockEntity },
            NexusBlocks.cable.get(),
            NexusBlocks.terminal.get(),
            NexusBlocks.controller.get(),
            NexusBlocks.externalInterface.get(),
        ).build(null)
    }
    /**
     * Also listed under structurePart, so the server block can carry either entity depending on
     * which cell creates it.
     */
    val server: DeferredHolder<BlockEntityType<*>, BlockEntityType<ServerBlockEntity>> = types.register("server") { ->
        BlockEntityType.Builder.of({ position, state -> ServerBlockEntity(position, state) }, NexusBlocks.server.get()).build(null)
    }
    /** Non-root cells of the multi-block structures: the server's upper half and the industrial machine parts. */
    val structurePart: DeferredHolder<BlockEntityType<*>, BlockEntityType<StructurePartBlockEntity>> = types.register("structure_part") { ->
        BlockEntityType.Builder.of(
            { position, state -> StructurePartBlockEntity(position, state) },
            NexusBlocks.server.get(),
            *NexusBlocks.industrial.values.map { it.get() }.toTypedArray(),
        ).build(null)
    }
    /**
     * Covers the same industrial block set as structurePart; the map is read at build time, so
     * every machine in NexusBlocks.industrial is included.
     */
    val industrial: DeferredHolder<BlockEntityType<*>, BlockEntityType<IndustrialMachineBlockEntity>> = types.register("industrial") { ->
        BlockEntityType.Builder.of(
            { position, state -> IndustrialMachineBlockEntity(position, state) },
            *NexusBlocks.industrial.values.map { it.get() }.toTypedArray(),
        ).build(null)
    }
    /**
     * One entity class serves all transfer port kinds; its constructor gets only position and
     * state, so anything kind-specific must come from the block.
     */
    val transferPort: DeferredHolder<BlockEntityType<*>, BlockEntityType<TransferPortBlockEntity>> = types.register("transfer_port") { ->
        BlockEntityType.Builder.of(
            { position, state -> TransferPortBlockEntity(position, state) },
            *NexusBlocks.transferPorts.values.map { it.get() }.toTypedArray(),
        ).build(null)
    }
    val monitorPanel: DeferredHolder<BlockEntityType<*>, BlockEntityType<MonitorPanelBlockEntity>> = types.register("monitor_panel") { ->
        BlockEntityType.Builder.of({ position, state -> MonitorPanelBlockEntity(position, state) }, NexusBlocks.monitorPanel.get()).build(null)
    }
    /**
     * Bound to the single information panel block.
     */
    val informationPanel: DeferredHolder<BlockEntityType<*>, BlockEntityType<InformationPanelBlockEntity>> = types.register("information_panel") { ->
        BlockEntityType.Builder.of(
            { position, state -> InformationPanelBlockEntity(position, state) },
            NexusBlocks.informationPanel.get(),
        ).build(null)
    }
    /**
     * Capture and release share one type; their block registrations differ only by the boolean
     * passed to CreatureDeviceBlock.
     */
    val creatureDevice: DeferredHolder<BlockEntityType<*>, BlockEntityType<CreatureDeviceBlockEntity>> = types.register("creature_device") { ->
        BlockEntityType.Builder.of(
            { position, state -> CreatureDeviceBlockEntity(position, state) },
            NexusBlocks.creatureCapture.get(),
            NexusBlocks.creatureRelease.get(),
        ).build(null)
    }
    /**
     * Every tank kind's block shares this one type.
     */
    val tank: DeferredHolder<BlockEntityType<*>, BlockEntityType<NexusTankBlockEntity>> = types.register("tank") { ->
        BlockEntityType.Builder.of(
            { position, state -> NexusTankBlockEntity(position, state) },
            *NexusBlocks.tanks.values.map { it.get() }.toTypedArray(),
        ).build(null)
    }
    /**
     * Lists only the generator root blocks; the solarPart block is not bound here, so footprint
     * cells carry no generator entity.
     */
    val solarGenerator: DeferredHolder<BlockEntityType<*>, BlockEntityType<SolarGeneratorBlockEntity>> = types.register("solar_generator") { ->
        BlockEntityType.Builder.of(
            { position, state -> SolarGeneratorBlockEntity(position, state) },
            *NexusBlocks.solarGenerators.values.map { it.get() }.toTypedArray(),
        ).build(null)
    }
    /**
     * Bound only to the creative energy source block.
     */
    val creativeEnergySource: DeferredHolder<BlockEntityType<*>, BlockEntityType<CreativeEnergySourceBlockEntity>> =
        types.register("creative_energy_source") { ->
            BlockEntityType.Builder.of(
                { position, state -> CreativeEnergySourceBlockEntity(position, state) },
                NexusBlocks.creativeEnergySource.get(),
            ).build(null)
        }

    /**
     * Must be given the mod event bus; if it is never called, none of the holders above is ever
     * filled and get() on them fails.
     */
    fun register(bus: IEventBus) {
        types.register(bus)
    }
}
