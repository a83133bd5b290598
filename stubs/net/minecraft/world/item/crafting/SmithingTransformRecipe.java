// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.SmithingTransformRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTransformRecipe implements SmithingRecipe {
    private static final MapCodec<Ingredient> TEMPLATE = Ingredient.CODEC.fieldOf("template");
    private static final MapCodec<Ingredient> BASE = Ingredient.CODEC.fieldOf("base");
    private static final MapCodec<Ingredient> ADDITION = Ingredient.CODEC.fieldOf("addition");
    private static final MapCodec<ItemStack> RESULT = ItemStack.STRICT_CODEC.fieldOf("result");
    static final MapCodec<SmithingTransformRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<SmithingTransformRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
            return TEMPLATE.decode(ops, input).flatMap(template -> BASE.decode(ops, input).flatMap(base -> ADDITION.decode(ops, input)
                .flatMap(addition -> RESULT.decode(ops, input).map(result -> new SmithingTransformRecipe(template, base, addition, result)))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(SmithingTransformRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return TEMPLATE.encode(recipe.template, ops, prefix).flatMap(map -> BASE.encode(recipe.base, ops, map))
                .flatMap(map -> ADDITION.encode(recipe.addition, ops, map)).flatMap(map -> RESULT.encode(recipe.result, ops, map));
        }
    };
    final Ingredient template;
    final Ingredient base;
    final Ingredient addition;
    final ItemStack result;

    public SmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        return template.test(input.template()) && base.test(input.base()) && addition.test(input.addition());
    }

    // The result keeps the components of the base item.
    @Override
    public ItemStack assemble(SmithingRecipeInput input, HolderLookup.Provider registries) {
        ItemStack stack = input.base().transmuteCopy(result.getItem(), result.getCount());
        stack.applyComponents(result.getComponentsPatch());
        return stack;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SMITHING_TRANSFORM;
    }
}
