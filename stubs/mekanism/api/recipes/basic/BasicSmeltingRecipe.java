// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicSmeltingRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;

public class BasicSmeltingRecipe extends ItemStackToItemStackRecipe {
    public BasicSmeltingRecipe(ItemStackIngredient input, ItemStack output) {
        super(input, output);
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.SMELTING.get();
    }
}
