// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicCentrifugingRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;

public class BasicCentrifugingRecipe extends MekanismRecipe<RecipeInput> {
    private final ChemicalStackIngredient input;
    private final ChemicalStack output;

    public BasicCentrifugingRecipe(ChemicalStackIngredient input, ChemicalStack output) {
        this.input = input;
        this.output = output;
    }

    public ChemicalStackIngredient getInput() {
        return input;
    }

    public List<ChemicalStack> getOutputDefinition() {
        return List.of(output.copy());
    }

    public boolean test(ChemicalStack chemical) {
        return input.test(chemical);
    }

    public ChemicalStack getOutput(ChemicalStack chemical) {
        return output.copy();
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.CENTRIFUGING.get();
    }
}
