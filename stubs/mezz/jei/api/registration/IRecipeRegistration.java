// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.registration.IRecipeRegistration: only the members this project calls.
package mezz.jei.api.registration;

import java.util.List;
import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
