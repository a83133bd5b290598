// Stand-in for Mekanism 10.7.19 mekanism.common.recipe.lookup.cache.AbstractInputRecipeCache: only the members this project calls.
package mekanism.common.recipe.lookup.cache;

import java.util.function.Predicate;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/** Finds a type's first recipe that accepts the given inputs. */
public class AbstractInputRecipeCache<R extends MekanismRecipe<?>> {
    private final MekanismRecipeType<?, ?, ?> type;

    public AbstractInputRecipeCache(MekanismRecipeType<?, ?, ?> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public R findFirstRecipe(Level level, Predicate<R> accepts) {
        return type.getRecipes(level).stream().map(holder -> (R) ((RecipeHolder<?>) holder).value()).filter(accepts).findFirst().orElse(null);
    }
}
