// Stand-in for Productive Bees 1.21.1-13.13.5 cy.jdkdigital.productivebees.init.ModRecipeTypes: only the members this project calls.
package cy.jdkdigital.productivebees.init;

import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.common.recipe.BottlerRecipe;
import java.util.function.Supplier;
import net.minecraft.world.item.crafting.RecipeType;

public final class ModRecipeTypes {
    public static final Supplier<RecipeType<BottlerRecipe>> BOTTLER_TYPE = () -> ProductiveBees.BOTTLER_TYPE;

    private ModRecipeTypes() {
    }
}
