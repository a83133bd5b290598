// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.ArmorDyeRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorDyeRecipe extends CustomRecipe {
    public ArmorDyeRecipe(CraftingBookCategory category) {
        super(category);
    }

    // One dyeable item and at least one dye, nothing else.
    @Override
    public boolean matches(CraftingInput input, Level level) {
        int dyeable = 0;
        int dyes = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(ItemTags.DYEABLE)) {
                dyeable++;
            } else if (stack.getItem() instanceof DyeItem) {
                dyes++;
            } else {
                return false;
            }
        }
        return dyeable == 1 && dyes > 0;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // This stub always throws, unlike Minecraft, which returns a copy of the dyeable item
        // tinted with the dyes' mixed colour.
        throw new UnsupportedOperationException("Dyed item colours are not part of this stand-in");
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.ARMOR_DYE;
    }
}
