// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.FireworkStarRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Unlike the game, matches rejects the shape, trail and twinkle extras (fire charge, diamond,
 * glowstone dust) and assemble throws instead of making the star.
 */
public class FireworkStarRecipe extends CustomRecipe {
    public FireworkStarRecipe(CraftingBookCategory category) {
        super(category);
    }

    // One gunpowder and at least one dye.
    @Override
    public boolean matches(CraftingInput input, Level level) {
        int gunpowder = 0;
        int dyes = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(Items.GUNPOWDER)) {
                gunpowder++;
            } else if (stack.getItem() instanceof DyeItem) {
                dyes++;
            } else {
                return false;
            }
        }
        return gunpowder == 1 && dyes > 0;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        throw new UnsupportedOperationException("Firework explosion colours are not part of this stand-in");
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.FIREWORK_STAR;
    }
}
