// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.helpers.IGuiHelper: only the members this project calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.ingredients.IIngredientType;

public interface IGuiHelper {
    <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient);
}
