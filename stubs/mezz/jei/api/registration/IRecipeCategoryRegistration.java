// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.registration.IRecipeCategoryRegistration: only the members this project calls.
package mezz.jei.api.registration;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoryRegistration {
    void addRecipeCategories(IRecipeCategory<?>... recipeCategories);

    IJeiHelpers getJeiHelpers();
}
