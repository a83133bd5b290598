// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.StonecutterRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class StonecutterRecipe extends SingleItemRecipe {
    private static final MapCodec<String> GROUP = Codec.STRING.optionalFieldOf("group", "");
    private static final MapCodec<Ingredient> INGREDIENT = Ingredient.CODEC_NONEMPTY.fieldOf("ingredient");
    private static final MapCodec<ItemStack> RESULT = ItemStack.STRICT_CODEC.fieldOf("result");
    static final MapCodec<StonecutterRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<StonecutterRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
            return GROUP.decode(ops, input).flatMap(group -> INGREDIENT.decode(ops, input)
                .flatMap(ingredient -> RESULT.decode(ops, input).map(result -> new StonecutterRecipe(group, ingredient, result))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(StonecutterRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return GROUP.encode(recipe.group, ops, prefix).flatMap(map -> INGREDIENT.encode(recipe.ingredient, ops, map))
                .flatMap(map -> RESULT.encode(recipe.result, ops, map));
        }
    };

    public StonecutterRecipe(String group, Ingredient ingredient, ItemStack result) {
        super(RecipeType.STONECUTTING, RecipeSerializer.STONECUTTER, group, ingredient, result);
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }
}
