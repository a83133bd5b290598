// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.PressurizedReactionRecipe: only the members this project calls.
package mekanism.api.recipes;

import mekanism.api.chemical.ChemicalStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public abstract class PressurizedReactionRecipe extends MekanismRecipe<RecipeInput> {
    public record PressurizedReactionRecipeOutput(ItemStack item, ChemicalStack chemical) {
    }
}
