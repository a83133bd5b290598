// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.CustomRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRecipe implements CraftingRecipe {
    /**
     * An unreadable category fails decoding here; vanilla falls back to MISC.
     */
    private static final MapCodec<CraftingBookCategory> CATEGORY = CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC);
    private final CraftingBookCategory category;

    public CustomRecipe(CraftingBookCategory category) {
        this.category = category;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    static <T extends CustomRecipe> MapCodec<T> codec(Function<CraftingBookCategory, T> factory) {
        return new MapCodec<>() {
            @Override
            public <O> DataResult<T> decode(DynamicOps<O> ops, Map<String, O> input) {
                return CATEGORY.decode(ops, input).map(factory);
            }

            @Override
            public <O> DataResult<Map<String, O>> encode(T recipe, DynamicOps<O> ops, Map<String, O> prefix) {
                return CATEGORY.encode(recipe.category(), ops, prefix);
            }
        };
    }
}
