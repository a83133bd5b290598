// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.ingredients.ITypedIngredient: only the members this project calls.
package mezz.jei.api.ingredients;

/** An ingredient JEI shows (an item stack, a fluid stack, another mod's resource) with its type. */
public interface ITypedIngredient<T> {
    T getIngredient();
}
