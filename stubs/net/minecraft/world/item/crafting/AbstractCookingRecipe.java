// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.AbstractCookingRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private static final Codec<Float> FLOAT = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Float input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createNumeric(input));
        }

        @Override
        public <T> DataResult<Pair<Float, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(number -> Pair.of(number.floatValue(), ops.empty()));
        }
    };
    protected final RecipeType<?> type;
    protected final CookingBookCategory category;
    protected final String group;
    protected final Ingredient ingredient;
    protected final ItemStack result;
    protected final float experience;
    protected final int cookingTime;

    public AbstractCookingRecipe(RecipeType<?> type, String group, CookingBookCategory category, Ingredient ingredient, ItemStack result,
        float experience, int cookingTime) {
        this.type = type;
        this.category = category;
        this.group = group;
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return NonNullList.of(Ingredient.EMPTY, ingredient);
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    public float getExperience() {
        return experience;
    }

    public int getCookingTime() {
        return cookingTime;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    interface Factory<T extends AbstractCookingRecipe> {
        T create(String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience, int cookingTime);
    }

    static <T extends AbstractCookingRecipe> MapCodec<T> codec(Factory<T> factory, int defaultCookingTime) {
        MapCodec<String> group = Codec.STRING.optionalFieldOf("group", "");
        // Vanilla reads category, experience and cookingtime with fieldOf(...).orElse(default), so
        // a present but unreadable value falls back to the default. Here optionalFieldOf makes the
        // whole decode fail instead.
        MapCodec<CookingBookCategory> category = CookingBookCategory.CODEC.optionalFieldOf("category", CookingBookCategory.MISC);
        MapCodec<Ingredient> ingredient = Ingredient.CODEC_NONEMPTY.fieldOf("ingredient");
        MapCodec<ItemStack> result = ItemStack.STRICT_CODEC.fieldOf("result");
        MapCodec<Float> experience = FLOAT.optionalFieldOf("experience", 0.0F);
        MapCodec<Integer> cookingTime = Codec.INT.optionalFieldOf("cookingtime", defaultCookingTime);
        return new MapCodec<>() {
            @Override
            public <O> DataResult<T> decode(DynamicOps<O> ops, Map<String, O> input) {
                return group.decode(ops, input).flatMap(g -> category.decode(ops, input).flatMap(c -> ingredient.decode(ops, input)
                    .flatMap(i -> result.decode(ops, input).flatMap(r -> experience.decode(ops, input)
                        .flatMap(e -> cookingTime.decode(ops, input).map(t -> factory.create(g, c, i, r, e, t)))))));
            }

            @Override
            public <O> DataResult<Map<String, O>> encode(T recipe, DynamicOps<O> ops, Map<String, O> prefix) {
                return group.encode(recipe.group, ops, prefix).flatMap(map -> category.encode(recipe.category, ops, map))
                    .flatMap(map -> ingredient.encode(recipe.ingredient, ops, map)).flatMap(map -> result.encode(recipe.result, ops, map))
                    .flatMap(map -> experience.encode(recipe.experience, ops, map)).flatMap(map -> cookingTime.encode(recipe.cookingTime, ops, map));
            }
        };
    }
}
