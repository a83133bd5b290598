// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicNucleosynthesizingRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;

public class BasicNucleosynthesizingRecipe extends BasicItemStackChemicalToItemStackRecipe {
    private final int duration;

    public BasicNucleosynthesizingRecipe(ItemStackIngredient itemInput, ChemicalStackIngredient chemicalInput, ItemStack output, int duration) {
        super(itemInput, chemicalInput, output, true);
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.NUCLEOSYNTHESIZING.get();
    }
}
