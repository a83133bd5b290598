// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicChemicalDissolutionRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeType;

public class BasicChemicalDissolutionRecipe extends MekanismRecipe<RecipeInput> {
    private final ItemStackIngredient itemInput;
    private final ChemicalStackIngredient chemicalInput;
    private final ChemicalStack output;
    private final boolean perTickUsage;

    public BasicChemicalDissolutionRecipe(ItemStackIngredient itemInput, ChemicalStackIngredient chemicalInput, ChemicalStack output, boolean perTickUsage) {
        this.itemInput = itemInput;
        this.chemicalInput = chemicalInput;
        this.output = output;
        this.perTickUsage = perTickUsage;
    }

    public ItemStackIngredient getItemInput() {
        return itemInput;
    }

    public ChemicalStackIngredient getChemicalInput() {
        return chemicalInput;
    }

    public List<ChemicalStack> getOutputDefinition() {
        return List.of(output.copy());
    }

    public boolean perTickUsage() {
        return perTickUsage;
    }

    public boolean test(ItemStack item, ChemicalStack chemical) {
        return itemInput.test(item) && chemicalInput.test(chemical);
    }

    public ChemicalStack getOutput(ItemStack item, ChemicalStack chemical) {
        return output.copy();
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.DISSOLUTION.get();
    }
}
