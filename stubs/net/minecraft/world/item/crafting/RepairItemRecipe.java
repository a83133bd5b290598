// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.RepairItemRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RepairItemRecipe extends CustomRecipe {
    public RepairItemRecipe(CraftingBookCategory category) {
        super(category);
    }

    private static ItemStack[] itemsToCombine(CraftingInput input) {
        if (input.ingredientCount() != 2) {
            return null;
        }
        ItemStack first = null;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (!stack.isEmpty()) {
                if (first == null) {
                    first = stack;
                } else {
                    return canCombine(first, stack) ? new ItemStack[] {first, stack} : null;
                }
            }
        }
        return null;
    }

    private static boolean canCombine(ItemStack first, ItemStack second) {
        return second.is(first.getItem()) && first.getCount() == 1 && second.getCount() == 1
            && first.has(DataComponents.MAX_DAMAGE) && second.has(DataComponents.MAX_DAMAGE)
            && first.has(DataComponents.DAMAGE) && second.has(DataComponents.DAMAGE);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return itemsToCombine(input) != null;
    }

    // Adds both remaining durabilities plus a 5 % bonus.
    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack[] pair = itemsToCombine(input);
        if (pair == null) {
            return ItemStack.EMPTY;
        }
        int max = pair[0].get(DataComponents.MAX_DAMAGE);
        // Uses the first stack's MAX_DAMAGE for both stacks, whereas the game takes the larger
        // maximum for the result, measures each stack against its own maximum, and carries curse
        // enchantments over, which this stub does not.
        int remaining = max - pair[0].getOrDefault(DataComponents.DAMAGE, 0) + max - pair[1].getOrDefault(DataComponents.DAMAGE, 0) + max * 5 / 100;
        ItemStack result = new ItemStack(pair[0].getItem());
        result.set(DataComponents.MAX_DAMAGE, max);
        result.set(DataComponents.DAMAGE, Math.max(max - remaining, 0));
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.REPAIR_ITEM;
    }
}
