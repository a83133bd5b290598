// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicChemicalOxidizerRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ItemStackToChemicalRecipe;
import mekanism.api.recipes.ingredients.ItemStackIngredient;

public class BasicChemicalOxidizerRecipe extends ItemStackToChemicalRecipe {
    public BasicChemicalOxidizerRecipe(ItemStackIngredient input, ChemicalStack output) {
        super(input, output);
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.OXIDIZING.get();
    }
}
