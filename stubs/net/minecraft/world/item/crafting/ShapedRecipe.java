// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.ShapedRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private static final MapCodec<String> GROUP = Codec.STRING.optionalFieldOf("group", "");
    private static final MapCodec<CraftingBookCategory> CATEGORY = CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC);
    private static final MapCodec<ItemStack> RESULT = ItemStack.STRICT_CODEC.fieldOf("result");
    /**
     * Unlike the game's shaped recipe codec, this one has no show_notification field: it is
     * neither read nor written.
     */
    static final MapCodec<ShapedRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ShapedRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
            return GROUP.decode(ops, input).flatMap(group -> CATEGORY.decode(ops, input).flatMap(category -> ShapedRecipePattern.MAP_CODEC
                .decode(ops, input).flatMap(pattern -> RESULT.decode(ops, input).map(result -> new ShapedRecipe(group, category, pattern, result)))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ShapedRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return GROUP.encode(recipe.group, ops, prefix).flatMap(map -> CATEGORY.encode(recipe.category, ops, map))
                .flatMap(map -> ShapedRecipePattern.MAP_CODEC.encode(recipe.pattern, ops, map)).flatMap(map -> RESULT.encode(recipe.result, ops, map));
        }
    };
    final ShapedRecipePattern pattern;
    final ItemStack result;
    final String group;
    final CraftingBookCategory category;

    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result) {
        this.group = group;
        this.category = category;
        this.pattern = pattern;
        this.result = result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return pattern.ingredients();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= pattern.width() && height >= pattern.height();
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return pattern.matches(input);
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    public int getWidth() {
        return pattern.width();
    }

    public int getHeight() {
        return pattern.height();
    }
}
