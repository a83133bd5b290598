// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.gui.builder.IRecipeSlotBuilder: only the members this project calls.
package mezz.jei.api.gui.builder;

public interface IRecipeSlotBuilder extends IIngredientAcceptor<IRecipeSlotBuilder> {
}
