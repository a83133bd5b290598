// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicPressurizedReactionRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.PressurizedReactionRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;

public class BasicPressurizedReactionRecipe extends PressurizedReactionRecipe {
    private final ItemStackIngredient inputSolid;
    private final FluidStackIngredient inputFluid;
    private final ChemicalStackIngredient inputChemical;
    private final long energyRequired;
    private final int duration;
    private final ItemStack outputItem;
    private final ChemicalStack outputChemical;

    public BasicPressurizedReactionRecipe(ItemStackIngredient inputSolid, FluidStackIngredient inputFluid, ChemicalStackIngredient inputChemical,
            long energyRequired, int duration, ItemStack outputItem, ChemicalStack outputChemical) {
        this.inputSolid = inputSolid;
        this.inputFluid = inputFluid;
        this.inputChemical = inputChemical;
        this.energyRequired = energyRequired;
        this.duration = duration;
        this.outputItem = outputItem;
        this.outputChemical = outputChemical;
    }

    public ItemStackIngredient getInputSolid() {
        return inputSolid;
    }

    public FluidStackIngredient getInputFluid() {
        return inputFluid;
    }

    public ChemicalStackIngredient getInputChemical() {
        return inputChemical;
    }

    public long getEnergyRequired() {
        return energyRequired;
    }

    public int getDuration() {
        return duration;
    }

    public List<PressurizedReactionRecipeOutput> getOutputDefinition() {
        return List.of(new PressurizedReactionRecipeOutput(outputItem.copy(), outputChemical.copy()));
    }

    public boolean test(ItemStack item, FluidStack fluid, ChemicalStack chemical) {
        return inputSolid.test(item) && inputFluid.test(fluid) && inputChemical.test(chemical);
    }

    public PressurizedReactionRecipeOutput getOutput(ItemStack item, FluidStack fluid, ChemicalStack chemical) {
        return new PressurizedReactionRecipeOutput(outputItem.copy(), outputChemical.copy());
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.REACTION.get();
    }
}
