// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.TippedArrowRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class TippedArrowRecipe extends CustomRecipe {
    public TippedArrowRecipe(CraftingBookCategory category) {
        super(category);
    }

    // Eight arrows around one lingering potion.
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != 3 || input.height() != 3 || input.ingredientCount() != 9) {
            return false;
        }
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                if (!input.getItem(x, y).is(x == 1 && y == 1 ? Items.LINGERING_POTION : Items.ARROW)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack potion = input.getItem(1 + input.width());
        if (!potion.is(Items.LINGERING_POTION)) {
            return ItemStack.EMPTY;
        }
        ItemStack arrows = new ItemStack(Items.TIPPED_ARROW, 8);
        arrows.set(DataComponents.POTION_CONTENTS, potion.get(DataComponents.POTION_CONTENTS));
        return arrows;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Both sides must be at least 3 here, while Minecraft's tipped arrow recipe accepts grids
        // from 2 by 2 up.
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.TIPPED_ARROW;
    }
}
