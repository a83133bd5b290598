// Stand-in for PneumaticCraft: Repressurized 8.2.23 me.desht.pneumaticcraft.common.recipes.machine.ThermoPlantRecipeImpl: only the members this project calls.
package me.desht.pneumaticcraft.common.recipes.machine;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.Optional;
import me.desht.pneumaticcraft.common.registry.ModRecipeTypes;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * {"item_input": ingredient, "fluid_input": sized fluid ingredient (either may be left out), "item_output": item stack,
 * "pressure": bar, "speed": factor}: the plant turns the inputs into the output, at speed 1 in 60 ticks.
 */
public class ThermoPlantRecipeImpl implements Recipe<SingleRecipeInput> {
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
    /**
     * Only these five fields are read, while PneumaticCraft's thermo plant recipes also carry a
     * fluid output and a temperature range.
     */
    public static final MapCodec<ThermoPlantRecipeImpl> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ThermoPlantRecipeImpl> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Ingredient.CODEC_NONEMPTY.optionalFieldOf("item_input", Ingredient.EMPTY).decode(ops, input)
                .flatMap(item -> SizedFluidIngredient.FLAT_CODEC.optionalFieldOf("fluid_input", null).decode(ops, input)
                    .flatMap(fluid -> ItemStack.STRICT_CODEC.fieldOf("item_output").decode(ops, input)
                        .flatMap(output -> FLOAT.optionalFieldOf("pressure", 0F).decode(ops, input)
                            .flatMap(pressure -> FLOAT.optionalFieldOf("speed", 1F).decode(ops, input).map(speed -> new ThermoPlantRecipeImpl(
                                item.isEmpty() ? Optional.empty() : Optional.of(item), Optional.ofNullable(fluid), output, pressure, speed))))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ThermoPlantRecipeImpl recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return Ingredient.CODEC_NONEMPTY.optionalFieldOf("item_input", Ingredient.EMPTY).encode(recipe.inputItem.orElse(Ingredient.EMPTY), ops, prefix)
                .flatMap(map -> SizedFluidIngredient.FLAT_CODEC.optionalFieldOf("fluid_input", null).encode(recipe.inputFluid.orElse(null), ops, map))
                .flatMap(map -> ItemStack.STRICT_CODEC.fieldOf("item_output").encode(recipe.outputItem, ops, map))
                .flatMap(map -> FLOAT.optionalFieldOf("pressure", 0F).encode(recipe.pressure, ops, map))
                .flatMap(map -> FLOAT.optionalFieldOf("speed", 1F).encode(recipe.recipeSpeed, ops, map));
        }
    };

    private final Optional<Ingredient> inputItem;
    private final Optional<SizedFluidIngredient> inputFluid;
    private final ItemStack outputItem;
    private final float pressure;
    private final float recipeSpeed;

    public ThermoPlantRecipeImpl(Optional<Ingredient> inputItem, Optional<SizedFluidIngredient> inputFluid, ItemStack outputItem, float pressure, float recipeSpeed) {
        this.inputItem = inputItem;
        this.inputFluid = inputFluid;
        this.outputItem = outputItem;
        this.pressure = pressure;
        this.recipeSpeed = recipeSpeed;
    }

    public Optional<Ingredient> getInputItem() {
        return inputItem;
    }

    public Optional<SizedFluidIngredient> getInputFluid() {
        return inputFluid;
    }

    public ItemStack getOutputItem() {
        return outputItem;
    }

    // This stand-in's recipes make items only.
    public FluidStack getOutputFluid() {
        return FluidStack.EMPTY;
    }

    public float getRequiredPressure() {
        return pressure;
    }

    public float getRecipeSpeed() {
        return recipeSpeed;
    }

    public boolean matches(FluidStack fluid, ItemStack item) {
        return inputItem.map(ingredient -> ingredient.test(item)).orElse(item.isEmpty())
            && inputFluid.map(ingredient -> ingredient.test(fluid)).orElse(fluid.isEmpty());
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return inputItem.map(ingredient -> ingredient.test(input.item())).orElse(false);
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return outputItem.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return outputItem;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeTypes.THERMO_PLANT_SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipeTypes.THERMO_PLANT;
    }
}
