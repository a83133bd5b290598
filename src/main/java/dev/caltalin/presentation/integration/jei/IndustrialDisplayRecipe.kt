/*
 * Pairs an industrial recipe with its id for display in JEI.
 */
package dev.caltalin.presentation.integration.jei

import dev.caltalin.infrastructure.recipe.IndustrialRecipe
import net.minecraft.resources.ResourceLocation

data class IndustrialDisplayRecipe(
    val id: ResourceLocation,
    val recipe: IndustrialRecipe
)
