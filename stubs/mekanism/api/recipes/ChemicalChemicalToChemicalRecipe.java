// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.ChemicalChemicalToChemicalRecipe: only the members this project calls.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;

public abstract class ChemicalChemicalToChemicalRecipe extends MekanismRecipe<RecipeInput> {
    protected final ChemicalStackIngredient leftInput;
    protected final ChemicalStackIngredient rightInput;
    protected final ChemicalStack output;

    protected ChemicalChemicalToChemicalRecipe(ChemicalStackIngredient leftInput, ChemicalStackIngredient rightInput, ChemicalStack output) {
        this.leftInput = leftInput;
        this.rightInput = rightInput;
        this.output = output;
    }

    public ChemicalStackIngredient getLeftInput() {
        return leftInput;
    }

    public ChemicalStackIngredient getRightInput() {
        return rightInput;
    }

    public List<ChemicalStack> getOutputDefinition() {
        return List.of(output.copy());
    }

    /**
     * Checks left against left only; Mekanism's recipe also accepts the two inputs swapped.
     */
    public boolean test(ChemicalStack left, ChemicalStack right) {
        return leftInput.test(left) && rightInput.test(right);
    }

    public ChemicalStack getOutput(ChemicalStack left, ChemicalStack right) {
        return output.copy();
    }
}
