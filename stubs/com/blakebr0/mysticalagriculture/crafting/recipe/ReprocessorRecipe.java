// Stand-in for Mystical Agriculture 8.0.28 com.blakebr0.mysticalagriculture.crafting.recipe.ReprocessorRecipe: only the members this project calls.
package com.blakebr0.mysticalagriculture.crafting.recipe;

import com.blakebr0.mysticalagriculture.MysticalAgriculture;
import com.blakebr0.mysticalagriculture.api.crafting.IReprocessorRecipe;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** {"input": ingredient, "result": item stack}. */
public class ReprocessorRecipe implements IReprocessorRecipe {
    public static final MapCodec<ReprocessorRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ReprocessorRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Ingredient.CODEC_NONEMPTY.fieldOf("input").decode(ops, input)
                .flatMap(in -> ItemStack.STRICT_CODEC.fieldOf("result").decode(ops, input).map(result -> new ReprocessorRecipe(in, result)));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ReprocessorRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return Ingredient.CODEC_NONEMPTY.fieldOf("input").encode(recipe.input, ops, prefix)
                .flatMap(map -> ItemStack.STRICT_CODEC.fieldOf("result").encode(recipe.result, ops, map));
        }
    };

    private final Ingredient input;
    private final ItemStack result;

    public ReprocessorRecipe(Ingredient input, ItemStack result) {
        this.input = input;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return input.size() == 1 && this.input.test(input.getItem(0));
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return NonNullList.of(Ingredient.EMPTY, input);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return MysticalAgriculture.REPROCESSOR_SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return MysticalAgriculture.REPROCESSOR_TYPE;
    }
}
