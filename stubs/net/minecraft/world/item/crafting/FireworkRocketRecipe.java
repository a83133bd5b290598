// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.FireworkRocketRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;

public class FireworkRocketRecipe extends CustomRecipe {
    public FireworkRocketRecipe(CraftingBookCategory category) {
        super(category);
    }

    // One paper, one to three gunpowder and any firework stars.
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() < 2) {
            return false;
        }
        boolean paper = false;
        int gunpowder = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(Items.PAPER)) {
                if (paper) {
                    return false;
                }
                paper = true;
            } else if (stack.is(Items.GUNPOWDER)) {
                if (++gunpowder > 3) {
                    return false;
                }
            } else if (!stack.is(Items.FIREWORK_STAR)) {
                return false;
            }
        }
        return paper && gunpowder >= 1;
    }

    // The flight duration is the amount of gunpowder.
    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        int gunpowder = 0;
        for (int i = 0; i < input.size(); i++) {
            if (input.getItem(i).is(Items.GUNPOWDER)) {
                gunpowder++;
            }
        }
        // Firework stars are ignored in this stub, unlike Minecraft, which copies each star's
        // explosion into the rockets' fireworks component.
        ItemStack rockets = new ItemStack(Items.FIREWORK_ROCKET, 3);
        rockets.set(DataComponents.FIREWORKS, new Fireworks(gunpowder));
        return rockets;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.FIREWORK_ROCKET;
    }
}
