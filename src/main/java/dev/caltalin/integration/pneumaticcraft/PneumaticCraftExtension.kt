/*
 * Turns thermopneumatic processing plant recipes into production templates through a reloadable
 * recipe source, and exposes that source, a capability and a physical machine adapter to the host.
 * The source is bound to the running server on start, rebuilt on every datapack sync and closed on
 * stop. The adapter wraps matching block entities in a machine that shares the same source, so
 * recipes and physical machines see one recipe set.
 */
package dev.caltalin.integration.pneumaticcraft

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
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes

import kotlin.math.ceil

import me.desht.pneumaticcraft.common.block.entity.processing.ThermoPlantBlockEntity
import me.desht.pneumaticcraft.common.recipes.machine.ThermoPlantRecipeImpl

import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.server.ServerLifecycleHooks

internal class PneumaticCraftExtension :
    NexusExtension,
    NexusPlatformExtension,
    NexusMachineHints {
    /**
     * The returns to mapNotNull inside the buildList lambdas leave the whole recipe, so one
     * unusable ingredient or output discards the recipe rather than just that part.
     */
    private val source = ReloadableMachineRecipes { server ->
        val items = ItemResourceCodec(server.registryAccess())
        val fluids = FluidResourceCodec(server.registryAccess())
        server.recipeManager.getRecipes().mapNotNull { holder ->
            val recipe = holder.value() as? ThermoPlantRecipeImpl ?: return@mapNotNull null
            // Only the exact base recipe type with a usable speed is supported.
            if (recipe::class.java != ThermoPlantRecipeImpl::class.java || !recipe.recipeSpeed.isFinite() || recipe.recipeSpeed <= 0F) return@mapNotNull null
            val inputs = buildList {
                recipe.inputItem.orElse(null)?.let { ingredient ->
                    val variants = ingredient.items.filter { !it.isEmpty }
                    // A linked set keeps the variant order and merges variants that map to the
                    // same key.
                    val options = variants.map(items::key).filterTo(linkedSetOf(), items::transferable)
                    if (options.isEmpty()) return@mapNotNull null
                    // Variants cannot be empty here because options came from them, so first() is
                    // safe to call; its count becomes the required amount for every option.
                    add(ProductionIngredient(options, variants.first().count))
                }
                recipe.inputFluid.orElse(null)?.let { ingredient ->
                    val options = ingredient.fluids.filterNot { it.isEmpty }.map(fluids::key).filterTo(linkedSetOf(), fluids::transferable)
                    // A fluid ingredient with no transferable fluid or a non-positive amount
                    // rejects the recipe.
                    if (options.isEmpty() || ingredient.amount() <= 0) return@mapNotNull null
                    add(ProductionIngredient(options, ingredient.amount()))
                }
            }
            val outputs = buildList {
                if (!recipe.outputItem.isEmpty) {
                    // An output that cannot be transferred drops the recipe, because the produced
                    // resource could not be moved anywhere.
                    if (!items.transferable(items.key(recipe.outputItem))) return@mapNotNull null
                    add(ResourceStack(items.key(recipe.outputItem), recipe.outputItem.count))
                }
                if (!recipe.outputFluid.isEmpty) {
                    if (!fluids.transferable(fluids.key(recipe.outputFluid))) return@mapNotNull null
                    add(ResourceStack(fluids.key(recipe.outputFluid), recipe.outputFluid.amount))
                }
            }
            // Duration example: speed 1.0 gives 60 ticks, 0.7 gives ceil(85.7) = 86, and 100 gives
            // ceil(0.6) = 1.
            if (inputs.isEmpty() || outputs.isEmpty()) {
                null
            } else {
                // Duration scales inversely with the recipe speed, at least one tick.
                ProductionRecipeTemplate(id(holder.id().toString()), CAPABILITY, inputs, outputs, ceil(60.0 / recipe.recipeSpeed).toInt().coerceAtLeast(1))
            }
        }
    }

    init {
        // Each datapack sync rebuilds the recipes from the server's current recipe manager.
        NeoForge.EVENT_BUS.addListener<OnDatapackSyncEvent> { event -> source.reload(event) }
    }

    override fun physicalMachineItems(): Set<String> = setOf("pneumaticcraft:thermopneumatic_processing_plant")

    override fun register(registrar: NexusRegistrar) {
        registrar.capability(CAPABILITY)
        registrar.recipeSource("nexus_storage:pneumaticcraft", source)
    }

    override fun registerPlatform(registrar: NexusPlatformRegistrar) {
        // The exact class check leaves out subclasses of the plant entity, just as the recipe
        // filter leaves out recipe subclasses; other positions yield null.
        registrar.physicalResourceMachineAdapter("nexus_storage:pneumaticcraft_thermo") { level, position ->
            LoadedBlockAccess.entity(level, position)?.takeIf { it::class.java == ThermoPlantBlockEntity::class.java }?.let { ThermoPlantMachine(level, it as ThermoPlantBlockEntity, source) }
        }
    }

    override fun serverStarted(queries: NexusNetworkQueries) {
        // Throws IllegalStateException if no server is running when this is called.
        source.bind(checkNotNull(ServerLifecycleHooks.getCurrentServer()))
    }

    override fun serverStopped() {
        source.close()
    }

    companion object {
        val CAPABILITY = ProductionCapabilityId("nexus_storage:pneumaticcraft_physical_thermo")
        /**
         * Colons become slashes, so a native id "a:b" becomes
         * "nexus_storage:pneumaticcraft/thermo/a/b".
         */
        fun id(native: String) = ProductionRecipeId("nexus_storage:pneumaticcraft/thermo/${native.replace(':', '/')}")
    }
}
