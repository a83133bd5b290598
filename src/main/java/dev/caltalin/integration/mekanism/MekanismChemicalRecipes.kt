/*
 * Converts Mekanism oxidizing, chemical infusing and rotary recipes into production templates for
 * the server's overworld recipes. Each recipe's inputs are reduced to ingredient candidate sets,
 * and those are memoized through the shared ingredient cache under a per-recipe key. Outputs
 * become resource stacks. The offer helper wraps each recipe with a resolver. For a concrete pick
 * of inputs, the resolver rebuilds real Mekanism stacks and re-tests the recipe. It accepts the
 * result only if it equals the advertised output.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.crafting.RecipeIngredientCache
import mekanism.api.chemical.ChemicalStack
import mekanism.api.recipes.basic.BasicChemicalInfuserRecipe
import mekanism.api.recipes.basic.BasicChemicalOxidizerRecipe
import mekanism.api.recipes.basic.BasicRotaryRecipe
import mekanism.api.recipes.ingredients.ChemicalStackIngredient
import mekanism.common.recipe.MekanismRecipeType
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer

/** Turns Mekanism oxidizing, chemical infusing and rotary recipes into production templates. */
class MekanismChemicalRecipes(
    private val server: MinecraftServer,
    private val cache: RecipeIngredientCache,
) {
    /**
     * Both codecs share the server's registry access and map Mekanism-side items and fluids to
     * resource keys and back into stacks.
     */
    private val items = ItemResourceCodec(server.registryAccess())
    private val fluids = FluidResourceCodec(server.registryAccess())

    /** [costs] holds the oxidizing, infusing and rotary costs in that order; a null entry skips that recipe type. */
    fun discover(costs: List<Long?>): List<ProductionRecipeTemplate> = buildList {
        // The costs list is indexed directly at 0, 1 and 2, so a list with fewer than three
        // entries throws instead of skipping.
        costs[0]?.let { cost ->
            for (holder in MekanismRecipeType.OXIDIZING.get().getRecipes(server.overworld())) {
                // Recipes that are not the basic implementation are skipped, because the code
                // relies on that class's accessors.
                val recipe = holder.value() as? BasicChemicalOxidizerRecipe ?: continue
                // A recipe qualifies only when its output definition has exactly one stack, and
                // that stack is non-empty and not radioactive.
                val output = chemical(recipe.getOutputDefinition().singleOrNull()) ?: continue
                val inputs = cache.ingredients(holder.id().toString()) {
                    val variants = recipe.input.representations
                        .filter { it.isEmpty.not() && recipe.input.test(it) }
                    // Every accepted variant must need the same amount. For example, variants
                    // needing 1 and 2 yield two distinct amounts, so singleOrNull gives null and
                    // the recipe is dropped.
                    val amounts = variants.map(recipe.input::getNeededAmount).distinct()
                    val amount = amounts.singleOrNull() ?: return@ingredients null
                    val candidates = variants.map(items::key).filter(items::transferable).toSet()
                    // The needed amount must lie in 1..64, so 0 or 65 rejects the recipe. An empty
                    // candidate set after the transferable filter also rejects it.
                    if (candidates.isEmpty() || amount !in 1L..64L) null
                    else listOf(ProductionIngredient(candidates, amount))
                } ?: continue
                add(
                    offer(holder.id(), MekanismExtension.OXIDIZING, inputs, output, 100, cost) { pick ->
                        val input = items.stack(pick.single(), inputs.single().amount.toInt())
                        if (recipe.test(input)) chemical(recipe.getOutput(input)) else null
                    }
                )
            }
        }
        costs[1]?.let { cost ->
            for (holder in MekanismRecipeType.CHEMICAL_INFUSING.get().getRecipes(server.overworld())) {
                val recipe = holder.value() as? BasicChemicalInfuserRecipe ?: continue
                val output = chemical(recipe.getOutputDefinition().singleOrNull()) ?: continue
                // Both sides must convert to ingredients; if either yields null, the whole entry
                // is null and the recipe is skipped.
                val inputs = cache.ingredients(holder.id().toString()) {
                    listOf(
                        mekanismChemicalIngredient(recipe.leftInput) ?: return@ingredients null,
                        mekanismChemicalIngredient(recipe.rightInput) ?: return@ingredients null,
                    )
                } ?: continue
                add(
                    offer(holder.id(), MekanismExtension.CHEMICAL_INFUSING, inputs, output, 1, cost) { pick ->
                        val left = MekanismChemicalResource.stack(pick[0], inputs[0].amount)
                        val right = MekanismChemicalResource.stack(pick[1], inputs[1].amount)
                        if (recipe.test(left, right)) chemical(recipe.getOutput(left, right)) else null
                    }
                )
            }
        }
        costs[2]?.let { cost ->
            for (holder in MekanismRecipeType.ROTARY.get().getRecipes(server.overworld())) {
                val recipe = holder.value() as? BasicRotaryRecipe ?: continue
                // Fluid to chemical.
                if (recipe.hasFluidToChemical()) {
                    // A missing output does not end the iteration here, because the same rotary
                    // recipe may still offer the chemical-to-fluid direction below.
                    val output = chemical(recipe.getChemicalOutputDefinition().singleOrNull())
                    // Each direction uses its own cache key suffix, so the evaporating and
                    // condensing ingredients of one recipe never share an entry.
                    val inputs = cache.ingredients("${holder.id()}/evaporating") {
                        val variants = recipe.fluidInput.representations
                            .filter { it.isEmpty.not() && recipe.fluidInput.test(it) }
                        val amounts = variants.map(recipe.fluidInput::getNeededAmount).distinct()
                        val amount = amounts.singleOrNull() ?: return@ingredients null
                        val candidates = variants.map(fluids::key).filter(fluids::transferable).toSet()
                        // The amount is capped at Int.MAX_VALUE because the resolver converts it
                        // with toInt when building the fluid stack.
                        if (candidates.isEmpty() || amount !in 1..Int.MAX_VALUE.toLong()) null
                        else listOf(ProductionIngredient(candidates, amount))
                    }
                    if (output != null && inputs != null) {
                        add(
                            offer(
                                holder.id().withSuffix("/evaporating"),
                                MekanismExtension.ROTARY,
                                inputs,
                                output,
                                1,
                                cost,
                            ) { pick ->
                                val input = fluids.stack(pick.single(), inputs.single().amount.toInt())
                                if (recipe.test(input)) chemical(recipe.getChemicalOutput(input)) else null
                            }
                        )
                    }
                }
                // Chemical to fluid.
                if (recipe.hasChemicalToFluid()) {
                    // Only a single, non-empty fluid output is advertised, and its amount is
                    // widened to Long for the resource stack.
                    val fluid = recipe.getFluidOutputDefinition().singleOrNull()
                        ?.takeIf { !it.isEmpty }
                        ?.let { ResourceStack(fluids.key(it), it.amount.toLong()) }
                    // The chemical input becomes a one-element ingredient list, or null when no
                    // usable candidate remains.
                    val inputs = cache.ingredients("${holder.id()}/condensing") {
                        mekanismChemicalIngredient(recipe.chemicalInput)?.let(::listOf)
                    }
                    // The fluid output must be transferable through the fluid codec; otherwise
                    // this direction is left out.
                    if (fluid != null && inputs != null && fluids.transferable(fluid.key)) {
                        add(
                            offer(
                                holder.id().withSuffix("/condensing"),
                                MekanismExtension.ROTARY,
                                inputs,
                                fluid,
                                1,
                                cost,
                            ) { pick ->
                                val input = MekanismChemicalResource.stack(pick.single(), inputs.single().amount)
                                // A pick the recipe rejects resolves to null, so the template
                                // yields no output for it.
                                if (!recipe.test(input)) return@offer null
                                recipe.getFluidOutput(input)
                                    .takeIf { !it.isEmpty }
                                    ?.let { ResourceStack(fluids.key(it), it.amount.toLong()) }
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Radioactive and empty chemicals are dropped from the candidates, and the required amount is
     * taken from the ingredient itself. With no candidates left, the result is null.
     */
    private fun mekanismChemicalIngredient(value: ChemicalStackIngredient): ProductionIngredient? {
        val candidates = value.representations
            .filter { !it.isEmpty && !it.chemical.isRadioactive && value.test(it) }
            .map(MekanismChemicalResource::key)
            .toSet()
        return candidates.takeIf { it.isNotEmpty() }?.let { ProductionIngredient(it, value.amount()) }
    }

    /**
     * Null, empty or radioactive stacks map to null, which callers treat as an unusable output.
     */
    private fun chemical(value: ChemicalStack?): ResourceStack? = value
        ?.takeIf { !it.isEmpty && !it.chemical.isRadioactive }
        ?.let { ResourceStack(MekanismChemicalResource.key(it), it.amount) }

    /**
     * Wraps one recipe as a template whose energy per tick is the given cost. The recipe id is
     * derived from the capability and recipe location. Oxidizing passes 100 ticks and the other
     * kinds pass 1.
     */
    private fun offer(
        id: ResourceLocation,
        capability: ProductionCapabilityId,
        inputs: List<ProductionIngredient>,
        output: ResourceStack,
        ticks: Int,
        cost: Long,
        resolve: (List<ResourceKey>) -> ResourceStack?,
    ): ProductionRecipeTemplate = ProductionRecipeTemplate(
        MekanismRecipeSource.recipeId(capability, id),
        capability,
        inputs,
        listOf(output),
        ticks,
        energyPerTick = cost,
        // Only a resolution that yields exactly the advertised output is accepted.
        resolve = { pick -> resolve(pick)?.takeIf { it == output }?.let(::listOf) },
    )
}
