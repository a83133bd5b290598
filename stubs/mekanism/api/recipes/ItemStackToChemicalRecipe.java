// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.ItemStackToChemicalRecipe: only the members this project calls.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public abstract class ItemStackToChemicalRecipe extends MekanismRecipe<RecipeInput> {
    protected final ItemStackIngredient input;
    protected final ChemicalStack output;

    protected ItemStackToChemicalRecipe(ItemStackIngredient input, ChemicalStack output) {
        this.input = input;
        this.output = output;
    }

    public ItemStackIngredient getInput() {
        return input;
    }

    public List<ChemicalStack> getOutputDefinition() {
        return List.of(output.copy());
    }

    public boolean test(ItemStack stack) {
        return input.test(stack);
    }

    public ChemicalStack getOutput(ItemStack stack) {
        return output.copy();
    }
}
