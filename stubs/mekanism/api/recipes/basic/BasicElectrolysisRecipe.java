// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicElectrolysisRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;

/** A fluid split into two chemicals. */
public class BasicElectrolysisRecipe extends MekanismRecipe<RecipeInput> {
    private final FluidStackIngredient input;
    private final ChemicalStack left;
    private final ChemicalStack right;
    private final long energyMultiplier;

    public BasicElectrolysisRecipe(FluidStackIngredient input, long energyMultiplier, ChemicalStack left, ChemicalStack right) {
        this.input = input;
        this.energyMultiplier = energyMultiplier;
        this.left = left;
        this.right = right;
    }

    public FluidStackIngredient getInput() {
        return input;
    }

    public long getEnergyMultiplier() {
        return energyMultiplier;
    }

    public List<ElectrolysisRecipeOutput> getOutputDefinition() {
        return List.of(new ElectrolysisRecipeOutput(left.copy(), right.copy()));
    }

    public boolean test(FluidStack fluid) {
        return input.test(fluid);
    }

    public ElectrolysisRecipeOutput getOutput(FluidStack fluid) {
        return new ElectrolysisRecipeOutput(left.copy(), right.copy());
    }

    public record ElectrolysisRecipeOutput(ChemicalStack left, ChemicalStack right) {
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.SEPARATING.get();
    }
}
