// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicSawmillRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import java.util.List;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;

/** An item into a main output and, at [secondaryChance], a secondary one. */
public class BasicSawmillRecipe extends MekanismRecipe<RecipeInput> {
    private final ItemStackIngredient input;
    private final ItemStack mainOutput;
    private final ItemStack secondaryOutput;
    private final double secondaryChance;

    public BasicSawmillRecipe(ItemStackIngredient input, ItemStack mainOutput, ItemStack secondaryOutput, double secondaryChance) {
        this.input = input;
        this.mainOutput = mainOutput;
        this.secondaryOutput = secondaryOutput;
        this.secondaryChance = secondaryChance;
    }

    public ItemStackIngredient getInput() {
        return input;
    }

    public List<ItemStack> getMainOutputDefinition() {
        return mainOutput.isEmpty() ? List.of() : List.of(mainOutput.copy());
    }

    public List<ItemStack> getSecondaryOutputDefinition() {
        return secondaryOutput.isEmpty() ? List.of() : List.of(secondaryOutput.copy());
    }

    public double getSecondaryChance() {
        return secondaryChance;
    }

    public boolean test(ItemStack stack) {
        return input.test(stack);
    }

    public ChanceOutput getOutput(ItemStack stack) {
        // The secondary output is rolled here with Math.random and only stacks are kept, whereas
        // Mekanism's ChanceOutput holds the roll and gives the stacks when asked.
        return new ChanceOutput(mainOutput.copy(), Math.random() < secondaryChance ? secondaryOutput.copy() : ItemStack.EMPTY);
    }

    public record ChanceOutput(ItemStack getMainOutput, ItemStack getSecondaryOutput) {
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.SAWING.get();
    }
}
