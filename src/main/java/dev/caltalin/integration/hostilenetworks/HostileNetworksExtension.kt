/*
 * Turns Hostile Networks data models into loot-fabricating recipe templates and exposes each Loot
 * Fabricator block as a physical machine that can run them. Recipes live in one
 * ReloadableMachineRecipes source. The source is bound to the running server when it starts,
 * rebuilt on every datapack sync and closed when the server stops. register publishes the
 * capability and the source. registerPlatform wraps matching block entities in
 * LootFabricatorMachine, which shares the same source so it can look recipes up by id.
 */
package dev.caltalin.integration.hostilenetworks

import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusMachineHints
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusRegistrar
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusPlatformExtension
import dev.caltalin.api.platform.NexusPlatformRegistrar
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import dev.shadowsoffire.hostilenetworks.HostileConfig
import dev.shadowsoffire.hostilenetworks.data.DataModelRegistry
import dev.shadowsoffire.hostilenetworks.tile.LootFabTileEntity
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.server.ServerLifecycleHooks

class HostileNetworksExtension :
    NexusExtension,
    NexusPlatformExtension,
    NexusMachineHints {
    /**
     * The first lambda reads the fabricator's configured power cost as text, and the second builds
     * every template from the bound server's registries.
     */
    private val source =
        ReloadableMachineRecipes(
            { HostileConfig.fabPowerCost.toString() },
            { server ->
                val codec = ItemResourceCodec(server.registryAccess())
                // Sorting the model ids by their string form makes the recipe list come out in the
                // same order on every rebuild.
                DataModelRegistry.INSTANCE.keys
                    .sortedBy { it.toString() }
                    .flatMap { id ->
                        val model = DataModelRegistry.INSTANCE.getValue(id) ?: return@flatMap emptyList()
                        val input = model.predictionDrop.copy()
                        // A model whose prediction drop is empty or not transferable contributes
                        // no recipes at all.
                        if (input.isEmpty || !codec.transferable(codec.key(input))) return@flatMap emptyList()
                        // Each drop's position in fabDrops becomes the last segment of the recipe
                        // id, and skipped drops keep their numbers. For example, drops [A, empty,
                        // C] yield ids ending in /0 and /2, and LootFabricatorMachine parses that
                        // suffix back into the drop index.
                        model.fabDrops().mapIndexedNotNull { index, output ->
                            if (output.isEmpty || !codec.transferable(codec.key(output))) return@mapIndexedNotNull null
                            // Each template needs one ingredient, the prediction drop's key, and
                            // produces that one fabricator drop at the drop's own stack count.
                            ProductionRecipeTemplate(
                                ProductionRecipeId("nexus_storage:hostilenetworks/loot_fabricating/${id.namespace}/${id.path}/$index"),
                                CAPABILITY,
                                listOf(ProductionIngredient(setOf(codec.key(input)))),
                                listOf(ResourceStack(codec.key(output), output.count.toLong())),
                                60,
                            )
                        }
                    }
            },
        )

    init {
        // Reloading on every datapack sync keeps the templates in step with changed data models
        // and config.
        NeoForge.EVENT_BUS.addListener<OnDatapackSyncEvent> { source.reload(it) }
    }

    override fun physicalMachineItems() = setOf("hostilenetworks:loot_fabricator")

    override fun register(registrar: NexusRegistrar) {
        registrar.capability(CAPABILITY)
        registrar.recipeSource("nexus_storage:hostilenetworks", source)
    }

    override fun registerPlatform(registrar: NexusPlatformRegistrar) {
        registrar.physicalResourceMachineAdapter("nexus_storage:hostilenetworks_loot") { level, pos ->
            val entity = LoadedBlockAccess.entity(level, pos)
            // Only the exact Loot Fabricator block entity type is adapted, not subclasses.
            if (entity?.javaClass == LootFabTileEntity::class.java) {
                // The machine gets the shared source so its recipe checks see the same templates
                // this extension registered.
                LootFabricatorMachine(level, entity as LootFabTileEntity, source)
            } else {
                null
            }
        }
    }

    override fun serverStarted(queries: NexusNetworkQueries) {
        // checkNotNull throws if no server is running, so binding fails loudly rather than leaving
        // the source without a server.
        source.bind(checkNotNull(ServerLifecycleHooks.getCurrentServer()))
    }

    override fun serverStopped() = source.close()

    companion object {
        // One capability id ties the registered recipes to the machine, which advertises the same
        // value.
        val CAPABILITY = ProductionCapabilityId("nexus_storage:hostilenetworks_physical_loot_fabricating")
    }
}
