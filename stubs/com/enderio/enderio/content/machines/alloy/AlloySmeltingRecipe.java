// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.content.machines.alloy.AlloySmeltingRecipe: only the members this project calls.
package com.enderio.enderio.content.machines.alloy;

import com.enderio.enderio.init.EIORecipes;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** One to three counted inputs, each in its own slot, make the output. Recipes read from data are alloy recipes (not smelting). */
public class AlloySmeltingRecipe implements Recipe<AlloySmeltingRecipe.Input> {
    private static final MapCodec<List<SizedIngredient>> INPUTS = SizedIngredient.FLAT_CODEC.listOf(1, 3).fieldOf("inputs");
    private static final MapCodec<ItemStack> OUTPUT = ItemStack.CODEC.fieldOf("output");
    public static final MapCodec<AlloySmeltingRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<AlloySmeltingRecipe> decode(DynamicOps<T> ops, Map<String, T> in) {
            return INPUTS.decode(ops, in).flatMap(inputs -> OUTPUT.decode(ops, in).map(output -> new AlloySmeltingRecipe(inputs, output, false)));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(AlloySmeltingRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return INPUTS.encode(recipe.inputs, ops, prefix).flatMap(fields -> OUTPUT.encode(recipe.output, ops, fields));
        }
    };

    private final List<SizedIngredient> inputs;
    private final ItemStack output;
    private final boolean isSmelting;

    public AlloySmeltingRecipe(List<SizedIngredient> inputs, ItemStack output, boolean isSmelting) {
        this.inputs = inputs;
        this.output = output;
        this.isSmelting = isSmelting;
    }

    public List<SizedIngredient> inputs() {
        return inputs;
    }

    public ItemStack output() {
        return output;
    }

    public boolean isSmelting() {
        return isSmelting;
    }

    /** Each input is met by a slot of its own, and every filled slot meets one. */
    @Override
    public boolean matches(Input input, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) if (!input.getItem(i).isEmpty()) stacks.add(input.getItem(i));
        return stacks.size() == inputs.size() && pair(stacks, 0, new boolean[inputs.size()]);
    }

    private boolean pair(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int i = 0; i < inputs.size(); i++) {
            if (used[i] || !inputs.get(i).test(stacks.get(index))) continue;
            used[i] = true;
            if (pair(stacks, index + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(Input input, HolderLookup.Provider registries) {
        return output.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output.copy();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return EIORecipes.ALLOY_SMELTING.serializer().get();
    }

    @Override
    public RecipeType<?> getType() {
        return EIORecipes.ALLOY_SMELTING.type().get();
    }

    /** The smelter's input slots and how many operations run at once. */
    public record Input(List<ItemStack> inputs, int parallel) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return inputs.get(index);
        }

        @Override
        public int size() {
            return inputs.size();
        }
    }
}
