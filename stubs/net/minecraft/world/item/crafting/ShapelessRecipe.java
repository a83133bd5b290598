// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.ShapelessRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private static final MapCodec<String> GROUP = Codec.STRING.optionalFieldOf("group", "");
    /**
     * An unreadable category fails decoding here; vanilla falls back to MISC.
     */
    private static final MapCodec<CraftingBookCategory> CATEGORY = CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC);
    private static final MapCodec<ItemStack> RESULT = ItemStack.STRICT_CODEC.fieldOf("result");
    private static final MapCodec<List<Ingredient>> INGREDIENTS = Ingredient.CODEC_NONEMPTY.listOf(1, 9).fieldOf("ingredients");
    static final MapCodec<ShapelessRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ShapelessRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
            return GROUP.decode(ops, input).flatMap(group -> CATEGORY.decode(ops, input).flatMap(category -> RESULT.decode(ops, input)
                .flatMap(result -> INGREDIENTS.decode(ops, input).map(ingredients -> new ShapelessRecipe(group, category, result,
                    NonNullList.of(Ingredient.EMPTY, ingredients.toArray(Ingredient[]::new)))))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ShapelessRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return GROUP.encode(recipe.group, ops, prefix).flatMap(map -> CATEGORY.encode(recipe.category, ops, map))
                .flatMap(map -> RESULT.encode(recipe.result, ops, map)).flatMap(map -> INGREDIENTS.encode(recipe.ingredients, ops, map));
        }
    };
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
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
        return ingredients;
    }

    // Each non-empty input stack must be taken by a different ingredient.
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) {
            return false;
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            if (!input.getItem(i).isEmpty()) {
                stacks.add(input.getItem(i));
            }
        }
        return assign(stacks, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) {
            return true;
        }
        for (int i = 0; i < ingredients.size(); i++) {
            if (!used[i] && ingredients.get(i).test(stacks.get(index))) {
                used[i] = true;
                if (assign(stacks, index + 1, used)) {
                    return true;
                }
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= ingredients.size();
    }
}
