// Stand-in for Mekanism 10.7.19 mekanism.common.recipe.lookup.cache.RotaryInputRecipeCache: only the members this project calls.
package mekanism.common.recipe.lookup.cache;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.basic.BasicRotaryRecipe;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Each lookup scans all the type's recipes, whereas Mekanism's cache indexes them by input.
 */
public class RotaryInputRecipeCache extends AbstractInputRecipeCache<BasicRotaryRecipe> {
    public RotaryInputRecipeCache(MekanismRecipeType<?, ?, ?> type) {
        super(type);
    }

    public BasicRotaryRecipe findFirstRecipe(Level level, FluidStack fluid) {
        return findFirstRecipe(level, recipe -> recipe.test(fluid));
    }

    public BasicRotaryRecipe findFirstRecipe(Level level, ChemicalStack chemical) {
        return findFirstRecipe(level, recipe -> recipe.test(chemical));
    }
}
