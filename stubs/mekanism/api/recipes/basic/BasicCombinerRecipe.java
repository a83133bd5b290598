// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicCombinerRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import java.util.List;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;

public class BasicCombinerRecipe extends MekanismRecipe<RecipeInput> {
    private final ItemStackIngredient mainInput;
    private final ItemStackIngredient extraInput;
    private final ItemStack output;

    public BasicCombinerRecipe(ItemStackIngredient mainInput, ItemStackIngredient extraInput, ItemStack output) {
        this.mainInput = mainInput;
        this.extraInput = extraInput;
        this.output = output;
    }

    public ItemStackIngredient getMainInput() {
        return mainInput;
    }

    public ItemStackIngredient getExtraInput() {
        return extraInput;
    }

    public List<ItemStack> getOutputDefinition() {
        return List.of(output.copy());
    }

    public boolean test(ItemStack main, ItemStack extra) {
        return mainInput.test(main) && extraInput.test(extra);
    }

    public ItemStack getOutput(ItemStack main, ItemStack extra) {
        return output.copy();
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.COMBINING.get();
    }
}
