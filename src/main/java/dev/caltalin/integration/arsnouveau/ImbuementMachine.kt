/*
 * Adapts an Ars Nouveau imbuement chamber block entity into a platform machine that reports,
 * accepts and removes the item in slot 0. resources sorts that item into inputs or outputs, and
 * both extraction and insertion act on that single slot according to this split. selection links a
 * platform recipe id to exactly one matching native recipe and refuses every request while
 * configurationProblem reports something, so matchesRecipe and insertInputs always agree. Progress
 * in status comes from the chamber's saved tick counter.
 */
package dev.caltalin.integration.arsnouveau

import com.hollingsworth.arsnouveau.api.imbuement_chamber.IImbuementRecipe
import com.hollingsworth.arsnouveau.api.registry.ImbuementRecipeRegistry
import com.hollingsworth.arsnouveau.common.block.tile.ImbuementTile
import com.hollingsworth.arsnouveau.common.crafting.recipes.ImbuementRecipe

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.RecipeInputAssignment
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.RecipeHolder

class ImbuementMachine(
    private val level: ServerLevel,
    override val entity: ImbuementTile,
    private val recipes: ReloadableMachineRecipes,
) : NexusPhysicalResourceMachine {
    override val capabilities: Set<ProductionCapabilityId> =
        setOf(ArsNouveauExtension.CAPABILITY)

    private val items = ItemResourceCodec(level.registryAccess())

    // Only the stock recipe class is supported; subclasses and other implementations are excluded.
    private fun nativeRecipes(): List<RecipeHolder<out IImbuementRecipe>> =
        ImbuementRecipeRegistry.INSTANCE.getRecipes().filter { it.value.javaClass == ImbuementRecipe::class.java }
    // True when the stack is the input of some recipe that needs no pedestal items.
    private fun input(stack: ItemStack): Boolean = nativeRecipes().any {
        val recipe = it.value as ImbuementRecipe
        recipe.input.test(stack) && recipe.pedestalItems.isEmpty()
    }

    /**
     * Pedestals are checked first, so a chamber with pedestals reports that problem even when a
     * non-stock recipe is also registered; null means the machine is usable.
     */
    override fun configurationProblem(): String? = when {
        entity.nearbyPedestals.isNotEmpty() ->
            "The supported Imbuement Chamber must operate without external pedestals"
        ImbuementRecipeRegistry.INSTANCE.getRecipes().any { it.value.javaClass != ImbuementRecipe::class.java } ->
            "An additional native imbuement recipe implementation requires certification"
        else -> null
    }

    /**
     * A stack counts as an input only when some pedestal-free stock recipe accepts it, and it is
     * reported with its full count, e.g. three accepted items become inputs {key: 3}. Any other
     * non-empty stack, such as a finished product, goes to outputs, and an empty slot gives two
     * empty maps.
     */
    override fun resources(): PhysicalResourceSnapshot {
        val stack = entity.stack
        val amounts = if (stack.isEmpty) emptyMap() else mapOf(items.key(stack) to stack.count.toLong())
        return if (!stack.isEmpty && input(stack)) PhysicalResourceSnapshot(amounts, emptyMap())
        else PhysicalResourceSnapshot(emptyMap(), amounts)
    }

    override fun isIdle(): Boolean = entity.stack.isEmpty
    override fun canReturnInputs(): Boolean = true
    override fun extractInputs(simulate: Boolean): Map<ResourceKey, Long> = extract(true, simulate)
    override fun extractOutputs(simulate: Boolean): Map<ResourceKey, Long> = extract(false, simulate)
    /**
     * The whole slot is cleared only when the requested side is non-empty, so asking for outputs
     * while an input sits in the chamber removes nothing; with simulate the same map is returned
     * and the slot is left untouched.
     */
    private fun extract(inputs: Boolean, simulate: Boolean): Map<ResourceKey, Long> {
        val state = resources()
        val result = if (inputs) state.inputs else state.outputs
        if (!simulate && result.isNotEmpty()) entity.setItem(0, ItemStack.EMPTY)
        return result
    }

    private fun selection(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): List<ResourceStack>? {
        val template = recipes.recipe(id) ?: return null
        if (configurationProblem() != null) return null
        // The selected key must match exactly one pedestal-free recipe, and zero or several
        // matches reject it. That recipe's id must map to the requested id, and its output must
        // not itself be an input, because resources would then report it on the wrong side. The
        // expected outputs must also equal that output and its count.
        return RecipeInputAssignment.select(template, inputs, outputs) { selected ->
            val stack = items.stack(selected.single().key)
            val holder = nativeRecipes().filter {
                val recipe = it.value as ImbuementRecipe
                recipe.input.test(stack) && recipe.pedestalItems.isEmpty()
            }.singleOrNull() ?: return@select false
            val recipe = holder.value as ImbuementRecipe
            ArsNouveauExtension.recipeId(holder.id.toString()) == id && !input(recipe.output) &&
                mapOf(items.key(recipe.output) to recipe.output.count.toLong()) == outputs
        }
    }
    override fun matchesRecipe(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): Boolean = selection(id, inputs, outputs) != null
    override fun insertInputs(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>, simulate: Boolean): Map<ResourceKey, Long> {
        val selected = selection(id, inputs, outputs) ?: return emptyMap()
        // Insertion needs an empty chamber and exactly one selected stack with an amount of 1.
        if (!entity.stack.isEmpty || selected.size != 1 || selected.single().amount != 1L) return emptyMap()
        if (!simulate) entity.setItem(0, items.stack(selected.single().key))
        // The whole requested inputs map is reported as taken, not just the single selected stack.
        return inputs.toMap()
    }

    override fun status(): PhysicalMachineStatus {
        // The chamber does not expose its remaining ticks directly, so read them from the saved tag.
        val remaining = entity.saveWithoutMetadata(level.registryAccess()).getInt("craftTicks")
        // Progress is 100 minus the remaining ticks, never less than 1 while an item is present,
        // e.g. 30 remaining gives 70, and it is 0 when the slot is empty.
        return PhysicalMachineStatus(
            if (entity.stack.isEmpty) 0 else (100 - remaining).coerceAtLeast(1),
            true,
            null,
        )
    }
}
