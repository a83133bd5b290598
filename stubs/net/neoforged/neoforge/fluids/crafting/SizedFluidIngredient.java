// Stand-in for NeoForge 21.1 net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient: only the members this project calls.
package net.neoforged.neoforge.fluids.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Arrays;
import java.util.Map;
import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid ingredient with an amount: a stack matches when the ingredient accepts it and it holds at least that much. */
public final class SizedFluidIngredient {
    /** The ingredient's own fields plus "amount" (default 1000), e.g. {"fluid": "minecraft:water", "amount": 250}. */
    public static final Codec<SizedFluidIngredient> FLAT_CODEC = new MapCodec<SizedFluidIngredient>() {
        @Override
        public <T> DataResult<SizedFluidIngredient> decode(DynamicOps<T> ops, Map<String, T> input) {
            return FluidIngredient.MAP_CODEC.decode(ops, input).flatMap(ingredient ->
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("amount", 1000).decode(ops, input).map(amount -> new SizedFluidIngredient(ingredient, amount)));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(SizedFluidIngredient input, DynamicOps<T> ops, Map<String, T> prefix) {
            return FluidIngredient.MAP_CODEC.encode(input.ingredient, ops, prefix).flatMap(fields -> Codec.INT.fieldOf("amount").encode(input.amount, ops, fields));
        }
    }.codec();

    private final FluidIngredient ingredient;
    private final int amount;

    /**
     * Any amount is accepted here; NeoForge throws IllegalArgumentException unless it is positive.
     */
    public SizedFluidIngredient(FluidIngredient ingredient, int amount) {
        this.ingredient = ingredient;
        this.amount = amount;
    }

    public int amount() {
        return amount;
    }

    public FluidStack[] getFluids() {
        return Arrays.stream(ingredient.getStacks()).map(stack -> stack.copyWithAmount(amount)).toArray(FluidStack[]::new);
    }

    public boolean test(FluidStack stack) {
        return ingredient.test(stack) && stack.getAmount() >= amount;
    }
}
