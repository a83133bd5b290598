// Stand-in for Mekanism 10.7.19 mekanism.common.registration.impl.RecipeTypeRegistryObject: only the members this project calls.
package mekanism.common.registration.impl;

import mekanism.api.recipes.MekanismRecipe;
import mekanism.common.recipe.MekanismRecipeType;
import mekanism.common.recipe.lookup.cache.AbstractInputRecipeCache;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * Holds the type itself, whereas Mekanism's is a deferred registry holder.
 */
public class RecipeTypeRegistryObject<I extends RecipeInput, R extends MekanismRecipe<I>, C extends AbstractInputRecipeCache<R>> {
    private final MekanismRecipeType<I, R, C> type;

    public RecipeTypeRegistryObject(MekanismRecipeType<I, R, C> type) {
        this.type = type;
    }

    public MekanismRecipeType<I, R, C> get() {
        return type;
    }
}
