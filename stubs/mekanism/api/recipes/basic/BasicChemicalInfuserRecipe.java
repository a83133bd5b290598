// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicChemicalInfuserRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ChemicalChemicalToChemicalRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;

public class BasicChemicalInfuserRecipe extends ChemicalChemicalToChemicalRecipe {
    public BasicChemicalInfuserRecipe(ChemicalStackIngredient leftInput, ChemicalStackIngredient rightInput, ChemicalStack output) {
        super(leftInput, rightInput, output);
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.CHEMICAL_INFUSING.get();
    }
}
