// Stand-in for Mekanism 10.7.19 mekanism.common.recipe.lookup.cache.InputRecipeCache: only the members this project calls.
package mekanism.common.recipe.lookup.cache;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.basic.BasicChemicalCrystallizerRecipe;
import mekanism.api.recipes.basic.BasicWashingRecipe;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Each lookup here scans every recipe of the type in order, whereas Mekanism's input caches index
 * recipes by their inputs.
 */
public final class InputRecipeCache {
    private InputRecipeCache() {
    }

    public static class FluidChemical<R extends BasicWashingRecipe> extends AbstractInputRecipeCache<R> {
        public FluidChemical(MekanismRecipeType<?, ?, ?> type) {
            super(type);
        }

        public R findFirstRecipe(Level level, FluidStack fluid, ChemicalStack chemical, boolean checkChemical) {
            return findFirstRecipe(level, recipe -> recipe.test(fluid, chemical));
        }
    }

    public static class SingleChemical<R extends BasicChemicalCrystallizerRecipe> extends AbstractInputRecipeCache<R> {
        public SingleChemical(MekanismRecipeType<?, ?, ?> type) {
            super(type);
        }

        public R findFirstRecipe(Level level, ChemicalStack chemical) {
            return findFirstRecipe(level, recipe -> recipe.test(chemical));
        }
    }
}
