// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.util.RecipeUtil: only the members this project calls.
package com.hrznstudio.titanium.util;

import java.util.List;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;

public final class RecipeUtil {
    /** The level's smelting recipes. */
    public static List<SmeltingRecipe> getCookingRecipes(Level level) {
        return level.getRecipeManager().getRecipes().stream()
            .filter(holder -> holder.value().getType() == RecipeType.SMELTING)
            .map(holder -> (SmeltingRecipe) holder.value())
            .toList();
    }
}
