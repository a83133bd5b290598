// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicPigmentMixingRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ChemicalChemicalToChemicalRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;

public class BasicPigmentMixingRecipe extends ChemicalChemicalToChemicalRecipe {
    public BasicPigmentMixingRecipe(ChemicalStackIngredient leftInput, ChemicalStackIngredient rightInput, ChemicalStack output) {
        super(leftInput, rightInput, output);
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.PIGMENT_MIXING.get();
    }
}
