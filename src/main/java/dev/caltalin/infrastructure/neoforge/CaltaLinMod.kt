/*
 * Connects the mod to NeoForge when the mod loader constructs this class, passing in the mod event
 * bus and mod container. Registration hooks and the payload and capability listeners go on the mod
 * bus. Game, level, tick and server lifecycle listeners go on NeoForge.EVENT_BUS, and each one
 * hands its event to a single handler object. Listeners for the same event type on the same bus
 * run in the order they are added here. Construction ends by registering the server config and
 * touching the extension registry.
 */
package dev.caltalin.infrastructure.neoforge

import dev.caltalin.infrastructure.block.LoadedStructures
import dev.caltalin.infrastructure.command.CoreRecoveryCommands
import dev.caltalin.infrastructure.command.EnergyRecoveryCommands
import dev.caltalin.infrastructure.command.NetworkAccessCommands
import dev.caltalin.infrastructure.command.ProductionRecoveryCommands
import dev.caltalin.infrastructure.command.ServerRecoveryCommands
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.crafting.WorldProductionRuntime
import dev.caltalin.infrastructure.crafting.WorldRecipeCatalog
import dev.caltalin.infrastructure.creature.CreatureAnimations
import dev.caltalin.infrastructure.creature.CreatureTabletItem
import dev.caltalin.infrastructure.demo.DemoWorldBootstrap
import dev.caltalin.infrastructure.energy.EnergyCapability
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.extension.NexusServerAccess
import dev.caltalin.infrastructure.fluid.StorageFluidCapability
import dev.caltalin.infrastructure.machine.ProductionBlockProtection
import dev.caltalin.infrastructure.network.NetworkProtection
import dev.caltalin.infrastructure.network.NexusPayloadHandlers
import dev.caltalin.infrastructure.persistence.WorldRegistryAudit
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusCreativeTabs
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.registry.NexusMaterials
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.registry.NexusRecipes
import dev.caltalin.infrastructure.solar.SolarExposureService
import dev.caltalin.infrastructure.solar.SolarStructures
import dev.caltalin.infrastructure.tank.NexusTankAccess
import dev.caltalin.infrastructure.transfer.PlayerTransferRecovery
import dev.caltalin.infrastructure.transferport.WorldTransferPorts

import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModContainer
import net.neoforged.fml.common.Mod
import net.neoforged.fml.config.ModConfig
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
import net.neoforged.neoforge.event.level.BlockEvent
import net.neoforged.neoforge.event.level.ChunkEvent
import net.neoforged.neoforge.event.level.ExplosionEvent
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.event.server.ServerStoppedEvent
import net.neoforged.neoforge.event.tick.EntityTickEvent
import net.neoforged.neoforge.event.tick.LevelTickEvent
import net.neoforged.neoforge.event.tick.ServerTickEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent

/** NeoForge entrypoint. */
@Mod(CaltaLinMod.ID)
class CaltaLinMod(modBus: IEventBus, container: ModContainer) {
    /**
     * Every addListener call below uses the default overload. That means normal priority, and a
     * cancellable event that an earlier listener cancelled is not delivered to later ones.
     */
    init {
        NexusBlocks.register(modBus)
        // This PlayerLoggedInEvent listener is added before the one for PlayerTransferRecovery, so
        // the demo bootstrap sees each login first.
        NeoForge.EVENT_BUS.addListener { event: PlayerEvent.PlayerLoggedInEvent -> DemoWorldBootstrap.joined(event) }
        // This is the first of four ServerTickEvent.Post listeners. Each tick they run in this
        // order: demo bootstrap, production runtime, transfer ports, then loaded structures.
        NeoForge.EVENT_BUS.addListener { event: ServerTickEvent.Post -> DemoWorldBootstrap.tick(event) }
        // DemoWorldBootstrap handles ServerStoppedEvent before NexusServerAccess.stopped does.
        NeoForge.EVENT_BUS.addListener { event: ServerStoppedEvent -> DemoWorldBootstrap.stopped(event) }
        // Level and entity tick events and EntityJoinLevelEvent also fire for client-side levels,
        // so these handlers receive client-side events as well as server-side ones.
        NeoForge.EVENT_BUS.addListener { event: LevelTickEvent.Post -> CreatureAnimations.tick(event) }
        NeoForge.EVENT_BUS.addListener { event: EntityTickEvent.Pre -> CreatureAnimations.freeze(event) }
        NeoForge.EVENT_BUS.addListener { event: EntityJoinLevelEvent -> CreatureAnimations.joined(event) }
        NeoForge.EVENT_BUS.addListener { event: AttackEntityEvent -> CreatureTabletItem.attacking(event) }
        NexusItems.register(modBus)
        NexusMaterials.register(modBus)
        NexusRecipes.register(modBus)
        NexusBlockEntities.register(modBus)
        NexusAttachments.register(modBus)
        NexusMenus.register(modBus)
        // Payload and capability registration events are fired on the mod bus during loading, not
        // on the game bus.
        modBus.addListener { event: RegisterPayloadHandlersEvent -> NexusPayloadHandlers.register(event) }
        // Three listeners share RegisterCapabilitiesEvent, and each registers its own capabilities
        // on the same event instance.
        modBus.addListener { event: RegisterCapabilitiesEvent -> EnergyCapability.register(event) }
        modBus.addListener { event: RegisterCapabilitiesEvent -> StorageFluidCapability.register(event) }
        modBus.addListener { event: RegisterCapabilitiesEvent -> NexusTankAccess.register(event) }
        // This is the first of three BlockEvent.BreakEvent listeners. If it cancels a break, the
        // protection listeners added later never see that event.
        NeoForge.EVENT_BUS.addListener { event: BlockEvent.BreakEvent -> NexusTankAccess.breaking(event) }
        NexusCreativeTabs.register(modBus)
        // ServerAboutToStartEvent fires before worlds load, earlier than the ServerStartedEvent
        // handled further down.
        NeoForge.EVENT_BUS.addListener { event: ServerAboutToStartEvent -> WorldRegistryAudit.starting(event) }
        // Each command group registers against the same dispatcher, which the event provides
        // whenever commands are rebuilt.
        NeoForge.EVENT_BUS.addListener { event: RegisterCommandsEvent -> NetworkAccessCommands.register(event) }
        NeoForge.EVENT_BUS.addListener { event: RegisterCommandsEvent -> CoreRecoveryCommands.register(event) }
        NeoForge.EVENT_BUS.addListener { event: RegisterCommandsEvent -> ProductionRecoveryCommands.register(event) }
        NeoForge.EVENT_BUS.addListener { event: RegisterCommandsEvent -> EnergyRecoveryCommands.register(event) }
        NeoForge.EVENT_BUS.addListener { event: RegisterCommandsEvent -> ServerRecoveryCommands.register(event) }
        NeoForge.EVENT_BUS.addListener { event: ServerTickEvent.Post -> WorldProductionRuntime.tick(event) }
        NeoForge.EVENT_BUS.addListener { event: ServerTickEvent.Post -> WorldTransferPorts.tick(event) }
        // Solar exposure is updated before SolarStructures ticks in the same level tick, because
        // it was added first.
        NeoForge.EVENT_BUS.addListener { event: LevelTickEvent.Post -> SolarExposureService.tick(event) }
        NeoForge.EVENT_BUS.addListener { event: LevelTickEvent.Post -> SolarStructures.tick(event) }
        // ChunkEvent.Load reaches SolarStructures before LoadedStructures.loaded, which is added
        // later.
        NeoForge.EVENT_BUS.addListener { event: ChunkEvent.Load -> SolarStructures.loaded(event) }
        NeoForge.EVENT_BUS.addListener { event: ChunkEvent.Unload -> SolarStructures.unloaded(event) }
        // The started and stopped pair brackets the running server's lifetime for
        // NexusServerAccess.
        NeoForge.EVENT_BUS.addListener { event: ServerStartedEvent -> NexusServerAccess.started(event) }
        NeoForge.EVENT_BUS.addListener { event: ServerStoppedEvent -> NexusServerAccess.stopped(event) }
        // OnDatapackSyncEvent fires when a single player joins and also after a datapack reload
        // that syncs to all players, so the catalog reloads in both cases.
        NeoForge.EVENT_BUS.addListener { event: OnDatapackSyncEvent -> WorldRecipeCatalog.reload(event) }
        NeoForge.EVENT_BUS.addListener { event: PlayerEvent.PlayerLoggedInEvent -> PlayerTransferRecovery.loggedIn(event) }
        // Break, right-click and explosion events go to ProductionBlockProtection before
        // NetworkProtection for each type. A cancellation by the first stops delivery to the
        // second.
        NeoForge.EVENT_BUS.addListener { event: BlockEvent.BreakEvent -> ProductionBlockProtection.breaking(event) }
        NeoForge.EVENT_BUS.addListener { event: PlayerInteractEvent.RightClickBlock -> ProductionBlockProtection.interacting(event) }
        NeoForge.EVENT_BUS.addListener { event: ExplosionEvent.Detonate -> ProductionBlockProtection.exploding(event) }
        // Only NetworkProtection handles entity block placement.
        NeoForge.EVENT_BUS.addListener { event: BlockEvent.EntityPlaceEvent -> NetworkProtection.placing(event) }
        NeoForge.EVENT_BUS.addListener { event: BlockEvent.BreakEvent -> NetworkProtection.breaking(event) }
        NeoForge.EVENT_BUS.addListener { event: PlayerInteractEvent.RightClickBlock -> NetworkProtection.interacting(event) }
        NeoForge.EVENT_BUS.addListener { event: ExplosionEvent.Detonate -> NetworkProtection.exploding(event) }
        NeoForge.EVENT_BUS.addListener { event: ChunkEvent.Load -> LoadedStructures.loaded(event) }
        NeoForge.EVENT_BUS.addListener { event: ServerTickEvent.Post -> LoadedStructures.tick(event) }
        // SERVER-type config values are loaded per world when the server starts, so they are not
        // available during this constructor.
        container.registerConfig(ModConfig.Type.SERVER, NexusServerConfig.spec)
        // Accessed here so the extension registry is initialized during mod construction.
        NexusExtensions.registry
    }

    companion object {
        /**
         * This value must match the mod id declared in the mod's metadata, or the loader cannot
         * bind this class.
         */
        const val ID = "nexus_storage"
    }
}
