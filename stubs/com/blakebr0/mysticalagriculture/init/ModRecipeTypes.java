// Stand-in for Mystical Agriculture 8.0.28 com.blakebr0.mysticalagriculture.init.ModRecipeTypes: only the members this project calls.
package com.blakebr0.mysticalagriculture.init;

import com.blakebr0.mysticalagriculture.MysticalAgriculture;
import com.blakebr0.mysticalagriculture.api.crafting.IReprocessorRecipe;
import java.util.function.Supplier;
import net.minecraft.world.item.crafting.RecipeType;

public final class ModRecipeTypes {
    public static final Supplier<RecipeType<IReprocessorRecipe>> REPROCESSOR = () -> MysticalAgriculture.REPROCESSOR_TYPE;

    private ModRecipeTypes() {
    }
}
