/*
 * Connects three Industrial Foregoing machines to the Nexus network: the dissolution chamber, the
 * latex processing unit and the resourceful furnace. Each machine has a ReloadableMachineRecipes
 * cache whose builder lambda turns a MinecraftServer into production recipe templates. The caches
 * reload from NeoForge bus events, are bound to the server in serverStarted and closed in
 * serverStopped. register publishes the capabilities and the caches as recipe sources.
 * registerPlatform turns matching loaded block entities into machine adapters, and the furnace and
 * dissolution adapters share their caches with those sources.
 */
package dev.caltalin.integration.industrialforegoing

import com.buuz135.industrial.block.core.tile.DissolutionChamberTile
import com.buuz135.industrial.block.core.tile.LatexProcessingUnitTile
import com.buuz135.industrial.block.resourceproduction.tile.ResourcefulFurnaceTile
import com.buuz135.industrial.recipe.DissolutionChamberRecipe
import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusMachineHints
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusRegistrar
import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusPlatformExtension
import dev.caltalin.api.platform.NexusPlatformRegistrar
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import net.minecraft.server.MinecraftServer
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.server.ServerLifecycleHooks

class IndustrialForegoingExtension : NexusExtension, NexusPlatformExtension, NexusMachineHints {
    /**
     * The builder receives the server the cache is bound to and delegates to the companion
     * functions below.
     */
    private val source = ReloadableMachineRecipes { sourceRecipes(it) }
    private val latex = ReloadableMachineRecipes { latexRecipes(it) }
    private val furnace = ReloadableMachineRecipes { furnaceRecipes(it) }

    init {
        // The listener is a method reference, so it handles whatever event type reload accepts.
        NeoForge.EVENT_BUS.addListener(source::reload)
        NeoForge.EVENT_BUS.addListener(latex::reload)
        NeoForge.EVENT_BUS.addListener(furnace::reload)
    }

    override fun physicalMachineItems() = setOf(
        "industrialforegoing:dissolution_chamber",
        "industrialforegoing:latex_processing_unit",
        "industrialforegoing:resourceful_furnace",
    )

    override fun register(registrar: NexusRegistrar) {
        registrar.capability(CAPABILITY)
        registrar.recipeSource("nexus_storage:industrialforegoing", source)
        registrar.capability(LatexProcessingMachine.CAPABILITY)
        registrar.recipeSource("nexus_storage:industrialforegoing_latex", latex)
        registrar.capability(ResourcefulFurnaceMachine.CAPABILITY)
        registrar.recipeSource("nexus_storage:industrialforegoing_furnace", furnace)
    }

    override fun registerPlatform(registrar: NexusPlatformRegistrar) {
        registrar.physicalResourceMachineAdapter("nexus_storage:industrialforegoing_furnace") { level, position ->
            val entity = LoadedBlockAccess.entity(level, position)
            // The exact class is compared rather than using an is-check, so a subclass of the tile
            // gets no adapter and yields null, as does an empty position.
            if (entity?.javaClass == ResourcefulFurnaceTile::class.java) {
                ResourcefulFurnaceMachine(level, entity as ResourcefulFurnaceTile, furnace)
            } else {
                null
            }
        }
        registrar.physicalResourceMachineAdapter("nexus_storage:industrialforegoing_dissolution") { level, position ->
            val entity = LoadedBlockAccess.entity(level, position)
            if (entity?.javaClass == DissolutionChamberTile::class.java) {
                DissolutionMachine(level, entity as DissolutionChamberTile, source)
            } else {
                null
            }
        }
        registrar.physicalResourceMachineAdapter("nexus_storage:industrialforegoing_latex") { level, position ->
            val entity = LoadedBlockAccess.entity(level, position)
            if (entity?.javaClass == LatexProcessingUnitTile::class.java) {
                // Unlike the other two adapters, this one gets no recipe cache and is built only
                // from the level and the tile.
                LatexProcessingMachine(level, entity as LatexProcessingUnitTile)
            } else {
                null
            }
        }
    }

    override fun serverStarted(queries: NexusNetworkQueries) {
        // This throws IllegalStateException if no server is current, so binding never receives
        // null.
        val server = checkNotNull(ServerLifecycleHooks.getCurrentServer())
        source.bind(server)
        latex.bind(server)
        furnace.bind(server)
    }

    override fun serverStopped() {
        source.close()
        latex.close()
        furnace.close()
    }

    companion object {
        /**
         * This capability covers dissolution recipes only; the latex and furnace capabilities come
         * from their machine classes.
         */
        val CAPABILITY = ProductionCapabilityId("nexus_storage:industrialforegoing_physical_dissolution")

        private fun sourceRecipes(server: MinecraftServer): List<ProductionRecipeTemplate> {
            val items = ItemResourceCodec(server.registryAccess())
            val fluids = FluidResourceCodec(server.registryAccess())
            // Any recipe that hits a return@mapNotNull null below is dropped, so unsupported
            // recipes are left out without failing the reload.
            return server.recipeManager.recipes.mapNotNull { holder ->
                val recipe = holder.value() as? DissolutionChamberRecipe ?: return@mapNotNull null
                val output = recipe.output.orElse(null)?.takeIf { !it.isEmpty } ?: return@mapNotNull null
                // Each non-empty input ingredient becomes the set of transferable item keys that
                // can fill it. For example, an ingredient matching three items, two of them
                // transferable, gives a two-key set.
                val ingredientAlternatives = recipe.input
                    .filterNot { it.isEmpty }
                    .map { ingredient -> ingredient.items.filterNot { it.isEmpty }.map(items::key).filter(items::transferable).toSet() }
                val fluidAlternatives = recipe.inputFluid.fluids.filterNot { it.isEmpty }.map(fluids::key).filter(fluids::transferable).toSet()
                // A recipe is kept only with one to eight item ingredients, every ingredient
                // having at least one usable alternative, at least one transferable input fluid, a
                // transferable item output and a positive processing time. For example, a recipe
                // with nine inputs is rejected.
                if (
                    ingredientAlternatives.isEmpty() ||
                    ingredientAlternatives.size > 8 ||
                        ingredientAlternatives.any(Set<ResourceKey>::isEmpty) ||
                        fluidAlternatives.isEmpty() ||
                        !items.transferable(items.key(output)) ||
                        recipe.processingTime <= 0
                ) {
                    return@mapNotNull null
                }
                // The item output always comes first in the results, and an optional fluid output
                // follows it.
                val results = mutableListOf<ResourceStack>(ResourceStack(items.key(output), output.count.toLong()))
                recipe.outputFluid.orElse(null)?.takeIf { !it.isEmpty }?.let { fluid ->
                    if (!fluids.transferable(fluids.key(fluid))) return@mapNotNull null
                    results += ResourceStack(fluids.key(fluid), fluid.amount.toLong())
                }
                // The id embeds the source recipe's namespace and path, so each chamber recipe
                // maps to its own template. The single fluid ingredient, with the recipe's fluid
                // amount, comes after all item ingredients.
                ProductionRecipeTemplate(
                    ProductionRecipeId("nexus_storage:industrialforegoing/dissolution/${holder.id().namespace}/${holder.id().path}"),
                    CAPABILITY,
                    ingredientAlternatives.map { ProductionIngredient(it) } +
                        ProductionIngredient(fluidAlternatives, recipe.inputFluid.amount().toLong()),
                    results,
                    recipe.processingTime,
                )
            }
        }

        private fun latexRecipes(server: MinecraftServer): List<ProductionRecipeTemplate> {
            // The latex unit has one fixed recipe, and each input or output entry maps a key to
            // its amount.
            val recipe = LatexProcessingMachine.recipe(server.registryAccess())
            return listOf(
                ProductionRecipeTemplate(
                    recipe.id,
                    recipe.capability,
                    recipe.inputs.map { ProductionIngredient(setOf(it.key), it.value.toLong()) },
                    recipe.outputs.map { ResourceStack(it.key, it.value.toLong()) },
                    recipe.durationTicks,
                ),
            )
        }

        /**
         * Furnace recipes are discovered against the overworld level, not a level chosen by the
         * caller.
         */
        private fun furnaceRecipes(server: MinecraftServer) = ResourcefulFurnaceMachine.discover(server.overworld())
    }
}
