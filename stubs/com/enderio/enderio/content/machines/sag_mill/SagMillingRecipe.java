// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.content.machines.sag_mill.SagMillingRecipe: only the members this project calls.
package com.enderio.enderio.content.machines.sag_mill;

import com.enderio.enderio.api.components.GrindingBallData;
import com.enderio.enderio.init.EIORecipes;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** One input item is ground into outputs, each given with its chance (1 when the data names none). */
public class SagMillingRecipe implements Recipe<SagMillingRecipe.Input> {
    private static final MapCodec<Ingredient> INPUT = Ingredient.CODEC_NONEMPTY.fieldOf("input");
    private static final MapCodec<List<OutputItem>> OUTPUTS = OutputItem.CODEC.listOf(1, 4).fieldOf("outputs");
    public static final MapCodec<SagMillingRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<SagMillingRecipe> decode(DynamicOps<T> ops, Map<String, T> in) {
            return INPUT.decode(ops, in).flatMap(input -> OUTPUTS.decode(ops, in).map(outputs -> new SagMillingRecipe(input, outputs)));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(SagMillingRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return INPUT.encode(recipe.input, ops, prefix).flatMap(fields -> OUTPUTS.encode(recipe.outputs, ops, fields));
        }
    };

    private final Ingredient input;
    private final List<OutputItem> outputs;

    public SagMillingRecipe(Ingredient input, List<OutputItem> outputs) {
        this.input = input;
        this.outputs = outputs;
    }

    public Ingredient input() {
        return input;
    }

    public List<OutputItem> outputs() {
        return outputs;
    }

    @Override
    public boolean matches(Input input, Level level) {
        return this.input.test(input.item());
    }

    @Override
    public ItemStack assemble(Input input, HolderLookup.Provider registries) {
        return outputs.get(0).getItemStack().copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return outputs.get(0).getItemStack().copy();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return EIORecipes.SAG_MILLING.serializer().get();
    }

    @Override
    public RecipeType<?> getType() {
        return EIORecipes.SAG_MILLING.type().get();
    }

    /** The mill's input and its grinding ball. */
    public record Input(ItemStack item, GrindingBallData grindingBallData) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return item;
        }

        @Override
        public int size() {
            return 1;
        }
    }

    /** {"item": {"id": ..., "count": ...}, "chance": 0.25}. */
    public static final class OutputItem {
        static final com.mojang.serialization.Codec<OutputItem> CODEC = new MapCodec<OutputItem>() {
            @Override
            public <T> DataResult<OutputItem> decode(DynamicOps<T> ops, Map<String, T> in) {
                DataResult<Float> chance = in.containsKey("chance") ? ops.getNumberValue(in.get("chance")).map(Number::floatValue) : DataResult.success(1F);
                return ItemStack.CODEC.fieldOf("item").decode(ops, in).flatMap(stack -> chance.map(value -> new OutputItem(stack, value)));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(OutputItem output, DynamicOps<T> ops, Map<String, T> prefix) {
                return ItemStack.CODEC.fieldOf("item").encode(output.stack, ops, prefix).map(fields -> {
                    fields.put("chance", ops.createNumeric(output.chance));
                    return fields;
                });
            }
        }.codec();

        private final ItemStack stack;
        private final float chance;

        private OutputItem(ItemStack stack, float chance) {
            this.stack = stack;
            this.chance = chance;
        }

        public boolean isPresent() {
            return !stack.isEmpty();
        }

        public float chance() {
            return chance;
        }

        public ItemStack getItemStack() {
            return stack;
        }
    }
}
