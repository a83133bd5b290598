// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.ItemStackToItemStackRecipe: only the members this project calls.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public abstract class ItemStackToItemStackRecipe extends MekanismRecipe<RecipeInput> {
    protected final ItemStackIngredient input;
    protected final ItemStack output;

    protected ItemStackToItemStackRecipe(ItemStackIngredient input, ItemStack output) {
        this.input = input;
        this.output = output;
    }

    public ItemStackIngredient getInput() {
        return input;
    }

    public List<ItemStack> getOutputDefinition() {
        return List.of(output.copy());
    }

    public boolean test(ItemStack stack) {
        return input.test(stack);
    }

    public ItemStack getOutput(ItemStack stack) {
        return output.copy();
    }
}
