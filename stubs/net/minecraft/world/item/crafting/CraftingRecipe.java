// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.CraftingRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    CraftingBookCategory category();
}
