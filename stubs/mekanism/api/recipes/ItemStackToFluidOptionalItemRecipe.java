// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.ItemStackToFluidOptionalItemRecipe: only the members this project calls.
package mekanism.api.recipes;

import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

public abstract class ItemStackToFluidOptionalItemRecipe extends MekanismRecipe<RecipeInput> {
    protected final ItemStackIngredient input;
    protected final FluidOptionalItemOutput output;

    protected ItemStackToFluidOptionalItemRecipe(ItemStackIngredient input, FluidOptionalItemOutput output) {
        this.input = input;
        this.output = output;
    }

    public boolean test(ItemStack stack) {
        return input.test(stack);
    }

    public FluidOptionalItemOutput getOutput(ItemStack stack) {
        return new FluidOptionalItemOutput(output.fluid().copy(), output.optionalItem().copy());
    }

    public record FluidOptionalItemOutput(FluidStack fluid, ItemStack optionalItem) {
    }
}
