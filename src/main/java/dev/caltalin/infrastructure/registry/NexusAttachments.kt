/*
 * Declares every data attachment type in the nexus_storage namespace on a single deferred
 * register, which register adds to a mod event bus. Each builder's supplier creates a fresh
 * default instance per holder on first access. Several suppliers cast the holder to ServerLevel or
 * ServerPlayer, so those types may only be read from holders of that kind. No builder here adds a
 * serializer, so under NeoForge's attachment system none of these values are written to save data;
 * they are rebuilt on first access.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.infrastructure.block.LoadedStructures
import dev.caltalin.infrastructure.crafting.RecipeCapabilityHints
import dev.caltalin.infrastructure.crafting.WorldProductionRuntime
import dev.caltalin.infrastructure.crafting.WorldRecipeCatalog
import dev.caltalin.infrastructure.creature.CreatureAnimations
import dev.caltalin.infrastructure.extension.NexusServerAccess
import dev.caltalin.infrastructure.external.WorldExternalNetworks
import dev.caltalin.infrastructure.hardware.LoadedServers
import dev.caltalin.infrastructure.menu.PlayerTerminalTraffic
import dev.caltalin.infrastructure.menu.TerminalListingCache
import dev.caltalin.infrastructure.network.NetworkFabric
import dev.caltalin.infrastructure.network.WorldCapabilityQueries
import dev.caltalin.infrastructure.network.WorldTopology
import dev.caltalin.infrastructure.persistence.CoreFileAccess
import dev.caltalin.infrastructure.solar.SolarExposureService
import dev.caltalin.infrastructure.solar.SolarStructures
import dev.caltalin.infrastructure.transfer.NodeReferenceDurability
import dev.caltalin.infrastructure.transfer.WorldBoundaryService
import dev.caltalin.infrastructure.transferport.WorldTransferPorts
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.attachment.AttachmentType
import net.neoforged.neoforge.attachment.IAttachmentHolder
import net.neoforged.neoforge.registries.DeferredRegister
import net.neoforged.neoforge.registries.NeoForgeRegistries

object NexusAttachments {
    /**
     * The namespace combines with each registered path to form the attachment id, so changing
     * either changes the id.
     */
    private val attachments = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "nexus_storage")

    /**
     * Internal visibility keeps this handle to the module, while the public ones are open to any
     * caller.
     */
    internal val structures = attachments.register("structures") { -> AttachmentType.builder { -> LoadedStructures() }.build() }
    val servers = attachments.register("servers") { -> AttachmentType.builder { -> LoadedServers() }.build() }
    /**
     * The cast throws ClassCastException if this attachment is requested on anything other than a
     * server level.
     */
    val topology = attachments.register("topology") { -> AttachmentType.builder { holder: IAttachmentHolder -> WorldTopology(holder as ServerLevel) }.build() }
    val networkFabric = attachments.register("network_fabric") { -> AttachmentType.builder { -> NetworkFabric() }.build() }
    val coreFile = attachments.register("core_file") { -> AttachmentType.builder { -> CoreFileAccess() }.build() }
    val solarStructures = attachments.register("solar_structures") { -> AttachmentType.builder { -> SolarStructures() }.build() }
    val solarExposure = attachments.register("solar_exposure") { -> AttachmentType.builder { -> SolarExposureService() }.build() }
    internal val transferPorts = attachments.register("transfer_ports") { -> AttachmentType.builder { -> WorldTransferPorts() }.build() }
    /**
     * Gets the owning ServerLevel through the same cast as the topology attachment.
     */
    internal val capabilityQueries = attachments.register("capability_queries") { ->
        AttachmentType.builder { holder: IAttachmentHolder -> WorldCapabilityQueries(holder as ServerLevel) }.build()
    }
    /**
     * The only attachment here bound to a player; it must be read from a ServerPlayer holder, or
     * the cast fails.
     */
    val terminalTraffic = attachments.register("terminal_traffic") { ->
        AttachmentType.builder { holder: IAttachmentHolder -> PlayerTerminalTraffic(holder as ServerPlayer) }.build()
    }
    val terminalListings = attachments.register("terminal_listings") { -> AttachmentType.builder { -> TerminalListingCache() }.build() }
    internal val nodeReferences = attachments.register("node_references") { -> AttachmentType.builder { -> NodeReferenceDurability() }.build() }
    internal val externalNetworks = attachments.register("external_networks") { -> AttachmentType.builder { -> WorldExternalNetworks() }.build() }
    /**
     * Keeps the level's MinecraftServer rather than the level itself, so each level gets its own
     * instance that refers to the shared server.
     */
    val boundaries = attachments.register("resource_boundaries") { ->
        AttachmentType.builder { holder: IAttachmentHolder -> WorldBoundaryService((holder as ServerLevel).server) }.build()
    }
    val production = attachments.register("production") { -> AttachmentType.builder { -> WorldProductionRuntime() }.build() }
    /**
     * The registry path is vanilla_recipes, which differs from the field name; lookups by id must
     * use the path.
     */
    val recipesCatalog = attachments.register("vanilla_recipes") { -> AttachmentType.builder { -> WorldRecipeCatalog() }.build() }
    internal val recipeHints = attachments.register("recipe_hints") { -> AttachmentType.builder { -> RecipeCapabilityHints() }.build() }
    val api = attachments.register("api") { -> AttachmentType.builder { -> NexusServerAccess() }.build() }
    val creatureAnimations = attachments.register("creature_animations") { ->
        AttachmentType.builder { holder: IAttachmentHolder -> CreatureAnimations(holder as ServerLevel) }.build()
    }

    /**
     * Must run during mod construction, before attachment registries freeze; until then, none of
     * the handles above resolve.
     */
    fun register(bus: IEventBus) {
        attachments.register(bus)
    }
}
