// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.registration.IRecipeCatalystRegistration: only the members this project calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalysts(RecipeType<?> recipeType, ItemLike... ingredients);
}
