// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.machines.recipe.MachineRecipe: only the members this project calls.
package aztech.modern_industrialization.machines.recipe;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.crafting.FluidIngredient;

/**
 * A machine recipe: {"eu": EU/t, "duration": ticks, "item_inputs": [{ingredient fields, "amount", "probability"}], "fluid_inputs":
 * [{"fluid", "amount", "probability"}], "item_outputs": [{"item", "amount", "probability"}], "fluid_outputs": [...]}. An input of
 * probability below 1 is consumed only by that chance, an output made only by that chance; a machine takes it at [eu] EU a tick.
 */
public class MachineRecipe implements Recipe<RecipeInput> {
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
    private static final Codec<Long> LONG = Codec.INT.xmap(Integer::longValue, Long::intValue);
    private static final Codec<Fluid> FLUID = Codec.STRING.xmap(id -> BuiltInRegistries.FLUID.get(ResourceLocation.parse(id)),
        fluid -> BuiltInRegistries.FLUID.getKey(fluid).toString());
    private static final Codec<ItemVariant> ITEM = Codec.STRING.xmap(id -> ItemVariant.of(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)))),
        variant -> BuiltInRegistries.ITEM.getKey(variant.getItem()).toString());
    private static final Codec<ItemInput> ITEM_INPUT = new MapCodec<ItemInput>() {
        @Override
        public <T> DataResult<ItemInput> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Ingredient.MAP_CODEC_NONEMPTY.decode(ops, input).flatMap(ingredient -> Codec.INT.optionalFieldOf("amount", 1).decode(ops, input)
                .flatMap(amount -> FLOAT.optionalFieldOf("probability", 1F).decode(ops, input).map(chance -> new ItemInput(ingredient, amount, chance))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ItemInput input, DynamicOps<T> ops, Map<String, T> prefix) {
            return Ingredient.MAP_CODEC_NONEMPTY.encode(input.ingredient(), ops, prefix).flatMap(map -> Codec.INT.fieldOf("amount").encode(input.amount(), ops, map))
                .flatMap(map -> FLOAT.fieldOf("probability").encode(input.probability(), ops, map));
        }
    }.codec();
    private static final Codec<FluidInput> FLUID_INPUT = new MapCodec<FluidInput>() {
        @Override
        public <T> DataResult<FluidInput> decode(DynamicOps<T> ops, Map<String, T> input) {
            return FluidIngredient.MAP_CODEC.decode(ops, input).flatMap(fluid -> LONG.fieldOf("amount").decode(ops, input)
                .flatMap(amount -> FLOAT.optionalFieldOf("probability", 1F).decode(ops, input).map(chance -> new FluidInput(fluid, amount, chance))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(FluidInput input, DynamicOps<T> ops, Map<String, T> prefix) {
            return FluidIngredient.MAP_CODEC.encode(input.fluid(), ops, prefix).flatMap(map -> LONG.fieldOf("amount").encode(input.amount(), ops, map))
                .flatMap(map -> FLOAT.fieldOf("probability").encode(input.probability(), ops, map));
        }
    }.codec();
    private static final Codec<ItemOutput> ITEM_OUTPUT = new MapCodec<ItemOutput>() {
        @Override
        public <T> DataResult<ItemOutput> decode(DynamicOps<T> ops, Map<String, T> input) {
            return ITEM.fieldOf("item").decode(ops, input).flatMap(item -> Codec.INT.optionalFieldOf("amount", 1).decode(ops, input)
                .flatMap(amount -> FLOAT.optionalFieldOf("probability", 1F).decode(ops, input).map(chance -> new ItemOutput(item, amount, chance))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ItemOutput output, DynamicOps<T> ops, Map<String, T> prefix) {
            return ITEM.fieldOf("item").encode(output.variant(), ops, prefix).flatMap(map -> Codec.INT.fieldOf("amount").encode(output.amount(), ops, map))
                .flatMap(map -> FLOAT.fieldOf("probability").encode(output.probability(), ops, map));
        }
    }.codec();
    private static final Codec<FluidOutput> FLUID_OUTPUT = new MapCodec<FluidOutput>() {
        @Override
        public <T> DataResult<FluidOutput> decode(DynamicOps<T> ops, Map<String, T> input) {
            return FLUID.fieldOf("fluid").decode(ops, input).flatMap(fluid -> LONG.fieldOf("amount").decode(ops, input)
                .flatMap(amount -> FLOAT.optionalFieldOf("probability", 1F).decode(ops, input).map(chance -> new FluidOutput(fluid, amount, chance))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(FluidOutput output, DynamicOps<T> ops, Map<String, T> prefix) {
            return FLUID.fieldOf("fluid").encode(output.fluid(), ops, prefix).flatMap(map -> LONG.fieldOf("amount").encode(output.amount(), ops, map))
                .flatMap(map -> FLOAT.fieldOf("probability").encode(output.probability(), ops, map));
        }
    }.codec();

    private final MachineRecipeType type;
    public final int eu;
    public final int duration;
    public final List<ItemInput> itemInputs;
    public final List<FluidInput> fluidInputs;
    public final List<ItemOutput> itemOutputs;
    public final List<FluidOutput> fluidOutputs;
    // Process conditions (dimension, adjacent block...) are not read by this stand-in.
    public final List<Object> conditions = List.of();

    public MachineRecipe(MachineRecipeType type, int eu, int duration, List<ItemInput> itemInputs, List<FluidInput> fluidInputs,
        List<ItemOutput> itemOutputs, List<FluidOutput> fluidOutputs) {
        this.type = type;
        this.eu = eu;
        this.duration = duration;
        this.itemInputs = itemInputs;
        this.fluidInputs = fluidInputs;
        this.itemOutputs = itemOutputs;
        this.fluidOutputs = fluidOutputs;
    }

    static MapCodec<MachineRecipe> codec(MachineRecipeType type) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<MachineRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
                return Codec.INT.fieldOf("eu").decode(ops, input).flatMap(eu -> Codec.INT.fieldOf("duration").decode(ops, input)
                    .flatMap(duration -> ITEM_INPUT.listOf(0, 16).optionalFieldOf("item_inputs", List.of()).decode(ops, input)
                        .flatMap(items -> FLUID_INPUT.listOf(0, 16).optionalFieldOf("fluid_inputs", List.of()).decode(ops, input)
                            .flatMap(fluids -> ITEM_OUTPUT.listOf(0, 16).optionalFieldOf("item_outputs", List.of()).decode(ops, input)
                                .flatMap(itemOutputs -> FLUID_OUTPUT.listOf(0, 16).optionalFieldOf("fluid_outputs", List.of()).decode(ops, input)
                                    .map(fluidOutputs -> new MachineRecipe(type, eu, duration, items, fluids, itemOutputs, fluidOutputs)))))));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(MachineRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
                return Codec.INT.fieldOf("eu").encode(recipe.eu, ops, prefix).flatMap(map -> Codec.INT.fieldOf("duration").encode(recipe.duration, ops, map))
                    .flatMap(map -> ITEM_INPUT.listOf(0, 16).optionalFieldOf("item_inputs", List.of()).encode(recipe.itemInputs, ops, map))
                    .flatMap(map -> FLUID_INPUT.listOf(0, 16).optionalFieldOf("fluid_inputs", List.of()).encode(recipe.fluidInputs, ops, map))
                    .flatMap(map -> ITEM_OUTPUT.listOf(0, 16).optionalFieldOf("item_outputs", List.of()).encode(recipe.itemOutputs, ops, map))
                    .flatMap(map -> FLUID_OUTPUT.listOf(0, 16).optionalFieldOf("fluid_outputs", List.of()).encode(recipe.fluidOutputs, ops, map));
            }
        };
    }

    public long getTotalEu() {
        return (long) eu * duration;
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return getResultItem(registries);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return itemOutputs.isEmpty() ? ItemStack.EMPTY : itemOutputs.get(0).variant().toStack(itemOutputs.get(0).amount());
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return type;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    public record ItemInput(Ingredient ingredient, int amount, float probability) {
    }

    public record FluidInput(FluidIngredient fluid, long amount, float probability) {
    }

    public record ItemOutput(ItemVariant variant, int amount, float probability) {
        public ItemStack getStack() {
            return variant.toStack(1);
        }
    }

    public record FluidOutput(Fluid fluid, long amount, float probability) {
    }
}
