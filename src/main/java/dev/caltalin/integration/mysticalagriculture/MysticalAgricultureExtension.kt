/*
 * Brings two machine types into the production network. It registers one capability per process
 * and a reloadable recipe source built from the server's recipe manager. It also wraps placed
 * reprocessor and essence furnace block entities as machines that share that source. The source
 * gets a reload request on each datapack sync, is bound to the running server on start and is
 * closed on stop.
 */
package dev.caltalin.integration.mysticalagriculture

import com.blakebr0.mysticalagriculture.crafting.recipe.ReprocessorRecipe
import com.blakebr0.mysticalagriculture.tileentity.EssenceFurnaceTileEntity
import com.blakebr0.mysticalagriculture.tileentity.ReprocessorTileEntity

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

import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.crafting.SmeltingRecipe
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.server.ServerLifecycleHooks

class MysticalAgricultureExtension : NexusExtension, NexusPlatformExtension, NexusMachineHints {
    /**
     * Shared by the registered recipe source, every machine wrapper and the lifecycle hooks;
     * loadRecipes supplies its templates.
     */
    private val source = ReloadableMachineRecipes(origin = ::loadRecipes)

    init {
        // Registered at construction, so sync events reach the source from the first datapack sync
        // after this object exists.
        NeoForge.EVENT_BUS.addListener<OnDatapackSyncEvent> { source.reload(it) }
    }

    override fun register(registrar: NexusRegistrar) {
        // Yields the same ids that loadRecipes attaches to templates, e.g. "furnace" becomes
        // "nexus_storage:mysticalagriculture_physical_furnace".
        listOf("reprocessor", "furnace").forEach { process -> registrar.capability(capability(process)) }
        registrar.recipeSource("nexus_storage:mysticalagriculture", source)
    }

    override fun registerPlatform(registrar: NexusPlatformRegistrar) {
        registrar.physicalResourceMachineAdapter("nexus_storage:mysticalagriculture") { level, position ->
            // Only the exact machine classes are adapted; subclasses are ignored.
            when (val entity = LoadedBlockAccess.entity(level, position)) {
                is ReprocessorTileEntity -> if (entity.javaClass == ReprocessorTileEntity::class.java) {
                    // Progress and fuel usage are passed as method references, so the wrapper
                    // reads current values each time instead of a snapshot.
                    MysticalMachine(level, entity, "reprocessor", entity.inventory, entity.energy, entity::getProgress, entity::getFuelUsage, source)
                } else null
                is EssenceFurnaceTileEntity -> if (entity.javaClass == EssenceFurnaceTileEntity::class.java) {
                    MysticalMachine(level, entity, "furnace", entity.inventory, entity.energy, entity::getProgress, entity::getFuelUsage, source)
                } else null
                else -> null
            }
        }
    }

    override fun physicalMachineItems(): Set<String> = setOf(
        "mysticalagriculture:seed_reprocessor",
        "mysticalagriculture:furnace",
    )

    /**
     * requireNotNull throws if no server is current when this runs.
     */
    override fun serverStarted(queries: NexusNetworkQueries) { source.bind(requireNotNull(ServerLifecycleHooks.getCurrentServer())) }
    override fun serverStopped() = source.close()

    private fun loadRecipes(server: MinecraftServer): List<ProductionRecipeTemplate> {
        val codec = ItemResourceCodec(server.registryAccess())
        return server.recipeManager.recipes.mapNotNull { holder ->
            val recipe = holder.value()
            // Compares exact classes, so subclasses of either recipe type are skipped, as the
            // block adapter does for entities.
            val process = when (recipe.javaClass) {
                ReprocessorRecipe::class.java -> "reprocessor"
                SmeltingRecipe::class.java -> "furnace"
                else -> return@mapNotNull null
            }
            // Recipes with zero or several ingredients are dropped.
            val ingredient = recipe.ingredients.singleOrNull() ?: return@mapNotNull null
            // The ingredient's alternatives become one set of accepted keys; empty stacks and
            // non-transferable keys are removed and duplicates collapse.
            val inputs = ingredient.items.filterNot { it.isEmpty }.map(codec::key).filter(codec::transferable).toSet()
            val result = recipe.getResultItem(server.registryAccess()); if (inputs.isEmpty() || result.isEmpty || !codec.transferable(codec.key(result))) return@mapNotNull null
            // Duration is the smelting cooking time, and 200 for reprocessor recipes; the result
            // keeps its stack count.
            ProductionRecipeTemplate(recipeId(process, holder.id().toString()), capability(process), listOf(ProductionIngredient(inputs)), listOf(ResourceStack(codec.key(result), result.count)), (recipe as? SmeltingRecipe)?.cookingTime ?: 200)
        }
    }

    companion object {
        fun capability(process: String) = ProductionCapabilityId("nexus_storage:mysticalagriculture_physical_$process")
        /**
         * Every colon becomes a slash, e.g. process "furnace" and native "minecraft:iron_ingot"
         * give "nexus_storage:mysticalagriculture/furnace/minecraft/iron_ingot".
         */
        fun recipeId(process: String, native: String) = ProductionRecipeId("nexus_storage:mysticalagriculture/$process/${native.replace(':', '/')}")
    }
}
