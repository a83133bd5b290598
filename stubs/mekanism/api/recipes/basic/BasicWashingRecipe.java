// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicWashingRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;

public class BasicWashingRecipe extends MekanismRecipe<RecipeInput> {
    private final FluidStackIngredient fluidInput;
    private final ChemicalStackIngredient chemicalInput;
    private final ChemicalStack output;

    public BasicWashingRecipe(FluidStackIngredient fluidInput, ChemicalStackIngredient chemicalInput, ChemicalStack output) {
        this.fluidInput = fluidInput;
        this.chemicalInput = chemicalInput;
        this.output = output;
    }

    public FluidStackIngredient getFluidInput() {
        return fluidInput;
    }

    public ChemicalStackIngredient getChemicalInput() {
        return chemicalInput;
    }

    public List<ChemicalStack> getOutputDefinition() {
        return List.of(output.copy());
    }

    public boolean test(FluidStack fluid, ChemicalStack chemical) {
        return fluidInput.test(fluid) && chemicalInput.test(chemical);
    }

    public ChemicalStack getOutput(FluidStack fluid, ChemicalStack chemical) {
        return output.copy();
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.WASHING.get();
    }
}
