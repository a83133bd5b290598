// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.MekanismRecipe: only the members this project calls.
package mekanism.api.recipes;

import mekanism.common.recipe.serializer.MekanismRecipeSerializer;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Mekanism's machines find their recipes through their own lookups, not the vanilla matching, as in Mekanism. */
public abstract class MekanismRecipe<I extends RecipeInput> implements Recipe<I> {
    @Override
    public boolean matches(I input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(I input, HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return MekanismRecipeSerializer.of(getType());
    }
}
