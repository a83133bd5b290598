/*
 * Bridges Ender IO's alloy smelter and SAG mill into the Nexus production system by registering
 * one capability and one recipe source per machine, and by adapting loaded block entities into
 * machine objects that share those recipe sources. Each ReloadableMachineRecipes holder wraps a
 * builder function. It is bound to the server on start, reloaded on every datapack sync, and
 * closed on stop. The builders keep only recipes that can be written as fixed item inputs and
 * outputs, and turn each into a template lasting 200 ticks.
 */
package dev.caltalin.integration.enderio

import com.enderio.enderio.content.machines.alloy.AlloySmelterBlockEntity
import com.enderio.enderio.content.machines.alloy.AlloySmeltingRecipe
import com.enderio.enderio.content.machines.sag_mill.SagMillBlockEntity
import com.enderio.enderio.content.machines.sag_mill.SagMillingRecipe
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
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.server.ServerLifecycleHooks

internal class EnderIoExtension : NexusExtension, NexusPlatformExtension, NexusMachineHints {
    /**
     * The same holder is passed to every AlloySmelterMachine adapter, so all smelters read one
     * reloaded recipe list; sag plays the same role for SAG mills.
     */
    private val source = ReloadableMachineRecipes { server -> sourceRecipes(server) }
    private val sag = ReloadableMachineRecipes { server -> sagRecipes(server) }

    init {
        // The listeners are registered in the constructor, so both recipe lists rebuild on every
        // datapack sync once this instance exists.
        NeoForge.EVENT_BUS.addListener<OnDatapackSyncEvent> { event -> source.reload(event) }
        NeoForge.EVENT_BUS.addListener<OnDatapackSyncEvent> { event -> sag.reload(event) }
    }

    /**
     * These item ids name the same two blocks that the adapters below accept.
     */
    override fun physicalMachineItems(): Set<String> = setOf(
        "enderio:alloy_smelter",
        "enderio:sag_mill",
    )

    /**
     * Each capability is registered just before the recipe source whose templates point to it.
     */
    override fun register(registrar: NexusRegistrar) {
        registrar.capability(CAPABILITY)
        registrar.recipeSource("nexus_storage:enderio", source)
        registrar.capability(SAG)
        registrar.recipeSource("nexus_storage:enderio_sag", sag)
    }

    override fun registerPlatform(registrar: NexusPlatformRegistrar) {
        // Only the exact machine classes are adapted; subclasses are left alone.
        registrar.physicalResourceMachineAdapter("nexus_storage:enderio_alloy") { level, position ->
            val owner = LoadedBlockAccess.entity(level, position)
            // The safe-call makes a missing block entity compare unequal, so the adapter returns
            // null for it as well.
            if (owner?.javaClass == AlloySmelterBlockEntity::class.java) {
                AlloySmelterMachine(level, owner as AlloySmelterBlockEntity, source)
            } else {
                null
            }
        }
        registrar.physicalResourceMachineAdapter("nexus_storage:enderio_sag") { level, position ->
            val owner = LoadedBlockAccess.entity(level, position)
            if (owner?.javaClass == SagMillBlockEntity::class.java) {
                SagMillMachine(level, owner as SagMillBlockEntity, sag)
            } else {
                null
            }
        }
    }

    override fun serverStarted(queries: NexusNetworkQueries) {
        // checkNotNull throws IllegalStateException if no current server is available when this
        // hook runs, before either holder is bound.
        val server = checkNotNull(ServerLifecycleHooks.getCurrentServer())
        source.bind(server)
        sag.bind(server)
    }

    override fun serverStopped() {
        source.close()
        sag.close()
    }

    companion object {
        /**
         * Every colon becomes a slash, so "enderio:sag_milling/iron_ore" maps to
         * "nexus_storage:enderio/sag/enderio/sag_milling/iron_ore".
         */
        fun sagId(native: String): ProductionRecipeId =
            ProductionRecipeId("nexus_storage:enderio/sag/${native.replace(':', '/')}")

        val CAPABILITY = ProductionCapabilityId("nexus_storage:enderio_physical_alloy")
        val SAG = ProductionCapabilityId("nexus_storage:enderio_physical_sag")

        private fun sourceRecipes(server: MinecraftServer): List<ProductionRecipeTemplate> {
            val items = ItemResourceCodec(server.registryAccess())
            return server.recipeManager.getRecipes().mapNotNull { holder ->
                val recipe = holder.value() as? AlloySmeltingRecipe ?: return@mapNotNull null
                // The recipe is skipped if it is flagged as smelting, has no inputs, has more than
                // three inputs, or has an empty output.
                if (recipe.isSmelting || recipe.inputs().size !in 1..3 || recipe.output().isEmpty) {
                    return@mapNotNull null
                }
                // Each input becomes an ingredient made of its transferable item keys. A
                // return@mapNotNull inside this inner map leaves the outer lambda, so one unusable
                // input drops the whole recipe.
                val ingredients = recipe.inputs().map { input ->
                    val options = input.items
                        .filterNot(ItemStack::isEmpty)
                        .map(items::key)
                        .filter(items::transferable)
                        .toSet()
                    if (options.isEmpty() || input.count() <= 0) return@mapNotNull null
                    ProductionIngredient(options, input.count().toLong())
                }
                if (ingredients.any { it.options.isEmpty() }) return@mapNotNull null
                val output = recipe.output()
                // The output item must also be transferable, or the recipe could not be delivered.
                if (!items.transferable(items.key(output))) return@mapNotNull null
                // The namespace and path are kept separate, so recipe "enderio:alloy/steel"
                // becomes "nexus_storage:enderio/alloy/enderio/alloy/steel".
                ProductionRecipeTemplate(
                    id = ProductionRecipeId("nexus_storage:enderio/alloy/${holder.id().namespace}/${holder.id().path}"),
                    capability = CAPABILITY,
                    ingredients = ingredients,
                    outputs = listOf(ResourceStack(items.key(output), recipe.output().count.toLong())),
                    durationTicks = 200,
                )
            }
        }

        private fun sagRecipes(server: MinecraftServer): List<ProductionRecipeTemplate> {
            val items = ItemResourceCodec(server.registryAccess())
            return server.recipeManager.getRecipes().mapNotNull { holder ->
                val recipe = holder.value() as? SagMillingRecipe ?: return@mapNotNull null
                // Subclasses of SagMillingRecipe are rejected, which matches the exact-class rule
                // used for the block entities.
                if (recipe.javaClass != SagMillingRecipe::class.java) return@mapNotNull null
                // Absent outputs are dropped before the chance check, so they neither count as
                // outputs nor block the recipe.
                val outputs = recipe.outputs().filter { it.isPresent }
                // Only recipes whose outputs are all guaranteed are accepted.
                if (outputs.isEmpty() || outputs.any { it.chance() != 1F }) return@mapNotNull null
                val produced = outputs.map { it.itemStack }.filterNot(ItemStack::isEmpty)
                // Two outputs of the same item reject the recipe; for example, two separate gravel
                // stacks fail because distinct leaves one item for two stacks.
                if (produced.map(ItemStack::getItem).distinct().size != produced.size ||
                    !produced.all { items.transferable(items.key(it)) }
                ) {
                    return@mapNotNull null
                }
                val inputOptions = recipe.input().items
                    .filterNot(ItemStack::isEmpty)
                    .map(items::key)
                    .filter(items::transferable)
                    .toSet()
                if (inputOptions.isEmpty()) return@mapNotNull null
                // The input count is fixed at one, and each surviving output stack keeps its own
                // count.
                ProductionRecipeTemplate(
                    id = sagId(holder.id().toString()),
                    capability = SAG,
                    ingredients = listOf(ProductionIngredient(inputOptions, 1)),
                    outputs = produced.map { ResourceStack(items.key(it), it.count.toLong()) },
                    durationTicks = 200,
                )
            }
        }
    }
}
