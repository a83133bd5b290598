// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicEnrichingRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;

public class BasicEnrichingRecipe extends ItemStackToItemStackRecipe {
    public BasicEnrichingRecipe(ItemStackIngredient input, ItemStack output) {
        super(input, output);
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.ENRICHING.get();
    }
}
