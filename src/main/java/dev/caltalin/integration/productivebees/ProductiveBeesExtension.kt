/*
 * Turns Productive Bees bottler recipes into Nexus production recipe templates and registers a
 * machine adapter for bottler block entities. One ReloadableMachineRecipes source builds the
 * templates from the server recipe manager. It receives each datapack sync event, is bound to the
 * running server in serverStarted and is closed in serverStopped. The same source instance is
 * registered as a recipe source and handed to every BottlerMachine the adapter creates.
 */
package dev.caltalin.integration.productivebees

import cy.jdkdigital.productivebees.common.block.entity.BottlerBlockEntity
import cy.jdkdigital.productivebees.common.recipe.BottlerRecipe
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
import net.minecraft.world.item.Items
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.server.ServerLifecycleHooks

class ProductiveBeesExtension : NexusExtension, NexusPlatformExtension, NexusMachineHints {
    private val source = ReloadableMachineRecipes { server ->
        val items = ItemResourceCodec(server.registryAccess())
        val fluids = FluidResourceCodec(server.registryAccess())
        server.recipeManager.getRecipes().mapNotNull { holder ->
            val recipe = holder.value as? BottlerRecipe ?: return@mapNotNull null
            // Subclasses of the bottler recipe are skipped; only the exact type is supported.
            if (recipe.javaClass != BottlerRecipe::class.java) return@mapNotNull null
            // Keeps only honeycomb stacks that the ingredient itself also accepts and that the
            // item codec reports as transferable; the set collapses duplicate keys into distinct
            // alternatives.
            val options =
                recipe.itemInput.items
                    .filter {
                        it.`is`(
                            Items.HONEYCOMB,
                        )
                    }.filter { recipe.itemInput.test(it) }
                    .map(items::key)
                    .filter(items::transferable)
                    .toSet()
            // Empty fluid stacks are dropped and the remaining transferable fluids form a set of
            // interchangeable inputs.
            val fluid =
                recipe.fluidInput.fluids
                    .filterNot { it.isEmpty }
                    .map(fluids::key)
                    .filter(fluids::transferable)
                    .toSet()
            val result = recipe.getResultItem(server.registryAccess())
            // A recipe is skipped if either input set is empty or the fluid amount falls outside 1
            // to 10,000 inclusive, so 250 passes but 0 or 10,001 do not. It is also skipped if the
            // result is empty, is a honeycomb, bucket or glass bottle, exceeds one stack or is not
            // transferable.
            if (options.isEmpty() ||
                fluid.isEmpty() ||
                recipe.fluidInput.amount() !in 1..10_000 ||
                result.isEmpty ||
                result.item in setOf(Items.HONEYCOMB, Items.BUCKET, Items.GLASS_BOTTLE) ||
                result.count > result.maxStackSize ||
                !items.transferable(
                    items.key(result),
                )
            ) {
                null
            } else {
                // The template has one item ingredient drawn from the honeycomb options plus the
                // fluid at the recipe's amount, and one output stack of the result item and count.
                ProductionRecipeTemplate(
                    id(holder.id.toString()),
                    CAPABILITY,
                    listOf(
                        ProductionIngredient(options),
                        ProductionIngredient(fluid, recipe.fluidInput.amount()),
                    ),
                    listOf(ResourceStack(items.key(result), result.count)),
                    21,
                )
            }
        }
    }

    init {
        NeoForge.EVENT_BUS.addListener<OnDatapackSyncEvent> { source.reload(it) }
    }

    override fun register(registrar: NexusRegistrar) {
        registrar.capability(CAPABILITY)
        // Uses the same identifier string as the machine adapter registered in registerPlatform.
        registrar.recipeSource("nexus_storage:productivebees_bottler", source)
    }

    override fun registerPlatform(registrar: NexusPlatformRegistrar) {
        registrar.physicalResourceMachineAdapter("nexus_storage:productivebees_bottler") { level, position ->
            val entity = LoadedBlockAccess.entity(
                level,
                position,
            )
            // The exact class comparison mirrors the recipe filter: a null entity or a subclass of
            // the bottler entity yields no machine.
            if (entity?.javaClass == BottlerBlockEntity::class.java) {
                BottlerMachine(level, entity as BottlerBlockEntity, source)
            } else {
                null
            }
        }
    }

    /**
     * checkNotNull throws IllegalStateException if no server is running when this is called.
     */
    override fun serverStarted(queries: NexusNetworkQueries) = source.bind(checkNotNull(ServerLifecycleHooks.getCurrentServer()))

    override fun serverStopped() = source.close()

    override fun physicalMachineItems(): Set<String> = setOf("productivebees:bottler")

    companion object {
        val CAPABILITY = ProductionCapabilityId("nexus_storage:productivebees_physical_bottler")

        // Every colon becomes a slash, so "productivebees:bottler/honey" maps to
        // "nexus_storage:productivebees/bottler/productivebees/bottler/honey".
        fun id(native: String): ProductionRecipeId = ProductionRecipeId("nexus_storage:productivebees/bottler/${native.replace(':', '/')}")
    }
}
