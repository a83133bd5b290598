// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicCompressingRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;

public class BasicCompressingRecipe extends BasicItemStackChemicalToItemStackRecipe {
    public BasicCompressingRecipe(ItemStackIngredient itemInput, ChemicalStackIngredient chemicalInput, ItemStack output, boolean perTickUsage) {
        super(itemInput, chemicalInput, output, perTickUsage);
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.COMPRESSING.get();
    }
}
