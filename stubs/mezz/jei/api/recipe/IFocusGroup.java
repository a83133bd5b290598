// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.recipe.IFocusGroup: only the members this project calls.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
