// Stand-in for Mystical Agriculture 8.0.28 com.blakebr0.mysticalagriculture.api.crafting.IReprocessorRecipe: only the members this project calls.
package com.blakebr0.mysticalagriculture.api.crafting;

import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;

/** A seed reprocessor recipe: one seed becomes its essence. */
public interface IReprocessorRecipe extends Recipe<CraftingInput> {
}
