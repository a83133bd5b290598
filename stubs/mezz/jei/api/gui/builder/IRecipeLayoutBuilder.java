// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.gui.builder.IRecipeLayoutBuilder: only the members this project calls.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

/** What a category lays out for one recipe: its slots at x, y and the ingredients shown without a slot. */
public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);

    default IRecipeSlotBuilder addInputSlot(int x, int y) {
        return addSlot(RecipeIngredientRole.INPUT, x, y);
    }

    default IRecipeSlotBuilder addOutputSlot(int x, int y) {
        return addSlot(RecipeIngredientRole.OUTPUT, x, y);
    }

    IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role);
}
