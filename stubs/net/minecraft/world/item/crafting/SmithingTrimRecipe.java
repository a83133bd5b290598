// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.SmithingTrimRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTrimRecipe implements SmithingRecipe {
    private static final MapCodec<Ingredient> TEMPLATE = Ingredient.CODEC.fieldOf("template");
    private static final MapCodec<Ingredient> BASE = Ingredient.CODEC.fieldOf("base");
    private static final MapCodec<Ingredient> ADDITION = Ingredient.CODEC.fieldOf("addition");
    static final MapCodec<SmithingTrimRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<SmithingTrimRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
            return TEMPLATE.decode(ops, input).flatMap(template -> BASE.decode(ops, input)
                .flatMap(base -> ADDITION.decode(ops, input).map(addition -> new SmithingTrimRecipe(template, base, addition))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(SmithingTrimRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return TEMPLATE.encode(recipe.template, ops, prefix).flatMap(map -> BASE.encode(recipe.base, ops, map))
                .flatMap(map -> ADDITION.encode(recipe.addition, ops, map));
        }
    };
    final Ingredient template;
    final Ingredient base;
    final Ingredient addition;

    public SmithingTrimRecipe(Ingredient template, Ingredient base, Ingredient addition) {
        this.template = template;
        this.base = base;
        this.addition = addition;
    }

    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        return template.test(input.template()) && base.test(input.base()) && addition.test(input.addition());
    }

    // The trim comes from the trim pattern and trim material registries; this stand-in world has none, so no trim applies.
    @Override
    public ItemStack assemble(SmithingRecipeInput input, HolderLookup.Provider registries) {
        // Always empty here, even for matching input, while Minecraft copies the base item and
        // sets its trim from the template and addition.
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Always empty in this stub; Minecraft returns an iron chestplate carrying a sample trim.
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SMITHING_TRIM;
    }
}
