// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicRotaryRecipe: only the members this project calls.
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

/** Fluid to chemical (evaporating) and/or chemical to fluid (condensing). */
public class BasicRotaryRecipe extends MekanismRecipe<RecipeInput> {
    private final FluidStackIngredient fluidInput;
    private final ChemicalStackIngredient chemicalInput;
    private final ChemicalStack chemicalOutput;
    private final FluidStack fluidOutput;

    public BasicRotaryRecipe(FluidStackIngredient fluidInput, ChemicalStackIngredient chemicalInput, ChemicalStack chemicalOutput, FluidStack fluidOutput) {
        this.fluidInput = fluidInput;
        this.chemicalInput = chemicalInput;
        this.chemicalOutput = chemicalOutput;
        this.fluidOutput = fluidOutput;
    }

    public boolean hasFluidToChemical() {
        return fluidInput != null && !chemicalOutput.isEmpty();
    }

    public boolean hasChemicalToFluid() {
        return chemicalInput != null && !fluidOutput.isEmpty();
    }

    public FluidStackIngredient getFluidInput() {
        return fluidInput;
    }

    public ChemicalStackIngredient getChemicalInput() {
        return chemicalInput;
    }

    public List<ChemicalStack> getChemicalOutputDefinition() {
        return List.of(chemicalOutput.copy());
    }

    public List<FluidStack> getFluidOutputDefinition() {
        return List.of(fluidOutput.copy());
    }

    public boolean test(FluidStack fluid) {
        return hasFluidToChemical() && fluidInput.test(fluid);
    }

    public boolean test(ChemicalStack chemical) {
        return hasChemicalToFluid() && chemicalInput.test(chemical);
    }

    /**
     * Returns the output without checking direction; Mekanism's recipe throws
     * IllegalStateException when the recipe lacks fluid-to-chemical conversion.
     */
    public ChemicalStack getChemicalOutput(FluidStack fluid) {
        return chemicalOutput.copy();
    }

    /**
     * Likewise unchecked here, where Mekanism throws for a recipe without chemical-to-fluid
     * conversion.
     */
    public FluidStack getFluidOutput(ChemicalStack chemical) {
        return fluidOutput.copy();
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.ROTARY.get();
    }
}
