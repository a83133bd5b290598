// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.basic.BasicItemStackChemicalToItemStackRecipe: only the members this project calls.
package mekanism.api.recipes.basic;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** An item and a chemical (all at once, or per tick when [perTickUsage]) into an item. */
public abstract class BasicItemStackChemicalToItemStackRecipe extends MekanismRecipe<RecipeInput> {
    protected final ItemStackIngredient itemInput;
    protected final ChemicalStackIngredient chemicalInput;
    protected final ItemStack output;
    protected final boolean perTickUsage;

    protected BasicItemStackChemicalToItemStackRecipe(ItemStackIngredient itemInput, ChemicalStackIngredient chemicalInput, ItemStack output, boolean perTickUsage) {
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

    public List<ItemStack> getOutputDefinition() {
        return List.of(output.copy());
    }

    public boolean perTickUsage() {
        return perTickUsage;
    }

    public boolean test(ItemStack item, ChemicalStack chemical) {
        return itemInput.test(item) && chemicalInput.test(chemical);
    }

    public ItemStack getOutput(ItemStack item, ChemicalStack chemical) {
        return output.copy();
    }
}
