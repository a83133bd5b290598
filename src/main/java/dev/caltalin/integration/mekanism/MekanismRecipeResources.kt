/*
 * Turns Mekanism recipe ingredients, outputs and energy costs into production-API ingredients,
 * resource stacks and recipe templates. Each method returns null when its input can't be
 * represented. The item, chemical and fluid methods build ingredients, and the output overloads
 * build result stacks. inputs caches a whole ingredient list per recipe id, and offer joins the
 * parts with the per-tick cost from energy.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.crafting.RecipeIngredientCache

import java.math.BigDecimal
import java.math.RoundingMode

import mekanism.api.chemical.ChemicalStack
import mekanism.api.recipes.ingredients.ChemicalStackIngredient
import mekanism.api.recipes.ingredients.FluidStackIngredient
import mekanism.api.recipes.ingredients.ItemStackIngredient

import net.minecraft.core.HolderLookup
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack

class MekanismRecipeResources(
    server: MinecraftServer,
    private val cache: RecipeIngredientCache,
    private val ratio: Double,
    private val physical: Boolean = false
) {
    val items = ItemResourceCodec(server.registryAccess() as HolderLookup.Provider)
    val fluids = FluidResourceCodec(server.registryAccess() as HolderLookup.Provider)

    fun item(input: ItemStackIngredient): ProductionIngredient? {
        val variants = input.representations.filterNot(ItemStack::isEmpty)
            .filter { it.count <= it.maxStackSize && input.test(it) }
        // Every accepted variant must need the same amount: if variants disagree, distinct leaves
        // two or more values and singleOrNull yields null, so the ingredient is rejected.
        val amount = variants.map(input::getNeededAmount).distinct().singleOrNull() ?: return null
        val keys = variants.map(items::key).toSet()
        // The amount must fit in one 64-item stack, and every key must pass the codec's
        // transferable check.
        return if (amount in 1L..64L && keys.isNotEmpty() && keys.all(items::transferable)) {
            ProductionIngredient(keys, amount)
        } else {
            null
        }
    }

    fun chemical(input: ChemicalStackIngredient, multiplier: Long = 1L): ProductionIngredient? {
        // The check stops multiplyExact from overflowing below: amount 500 with multiplier 3 gives
        // 1500, while an amount above Long.MAX_VALUE / multiplier returns null first.
        if (multiplier <= 0L || input.amount() <= 0L || input.amount() > Long.MAX_VALUE / multiplier) return null

        val key = MekanismChemicalResource
        val keys = input.representations
            .filterNot(ChemicalStack::isEmpty)
            .filterNot { it.chemical.isRadioactive }
            .filter(input::test)
            .map(key::key)
            .toSet()

        return keys.takeIf(Set<*>::isNotEmpty)
            ?.let { ProductionIngredient(it, Math.multiplyExact(input.amount(), multiplier)) }
    }

    fun fluid(input: FluidStackIngredient): ProductionIngredient? {
        val variants = input.representations.filterNot(FluidStack::isEmpty).filter(input::test)
        // Same single-amount rule as items, but with no upper bound on the amount.
        val amount = variants.map(input::getNeededAmount).distinct().singleOrNull() ?: return null
        val keys = variants.map(fluids::key).toSet()
        return if (amount > 0 && keys.isNotEmpty() && keys.all(fluids::transferable)) {
            ProductionIngredient(keys, amount)
        } else {
            null
        }
    }

    /**
     * The stack's own count becomes the amount, and the stack is dropped if its key is not
     * transferable.
     */
    fun output(stack: ItemStack?) = stack
        ?.takeUnless(ItemStack::isEmpty)
        ?.let(items::key)
        ?.takeIf(items::transferable)
        ?.let { ResourceStack(it, stack!!.count.toLong()) }

    fun output(stack: ChemicalStack?) = stack
        ?.takeUnless { it.isEmpty || it.chemical.isRadioactive }
        ?.let { ResourceStack(MekanismChemicalResource.key(it), it.amount) }

    fun output(stack: FluidStack) = stack
        .takeUnless(FluidStack::isEmpty)
        ?.let(fluids::key)
        ?.takeIf(fluids::transferable)
        ?.let { ResourceStack(it, stack.amount.toLong()) }

    fun inputs(id: ResourceLocation, discover: () -> List<ProductionIngredient?>) =
        cache.ingredients(id.toString()) { discover().let { values -> if (values.any { it == null }) null else values.filterNotNull() } }

    fun energy(joules: Long) = when {
        physical -> 0L
        // A non-finite or non-positive ratio cannot convert joules, so energy returns null.
        !ratio.isFinite() || ratio <= 0.0 -> null
        else -> try {
            // Scale 0 with RoundingMode.UNNECESSARY throws unless the result is a whole number.
            // For example, 100 J at ratio 2.5 gives 40, but 100 at 3.0 throws and yields null.
            BigDecimal.valueOf(joules)
                .divide(BigDecimal.valueOf(ratio), 0, RoundingMode.UNNECESSARY)
                .longValueExact()
        } catch (e: ArithmeticException) {
            null
        }
    }

    fun offer(
        id: ResourceLocation, process: String, ingredients: List<ProductionIngredient>, outputs: List<ResourceStack>,
        ticks: Int, joules: Long, resolve: (List<ResourceKey>) -> List<ResourceStack>?
    ): ProductionRecipeTemplate? {
        val cost = energy(joules) ?: return null
        return if (
            ticks <= 0 || cost < 0L || cost > Long.MAX_VALUE / ticks
        ) null else ProductionRecipeTemplate(
            MekanismRecipeSource.recipeId(MekanismProcesses.capability(process), id), MekanismProcesses.capability(process),
            ingredients, outputs, ticks, energyPerTick = cost,
            resolve = { keys -> resolve(keys)?.takeIf { it == outputs } }
        )
    }
}
