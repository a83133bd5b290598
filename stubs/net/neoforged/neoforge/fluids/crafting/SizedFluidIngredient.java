// Stand-in for NeoForge 21.1 net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient: only the members this project calls.
package net.neoforged.neoforge.fluids.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid with an amount: a stack matches when it is that fluid and holds at least that amount. */
public final class SizedFluidIngredient {
    /** {"fluid": "minecraft:water", "amount": 1000}. */
    public static final Codec<SizedFluidIngredient> FLAT_CODEC = new MapCodec<SizedFluidIngredient>() {
        @Override
        public <T> DataResult<SizedFluidIngredient> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Codec.STRING.fieldOf("fluid").decode(ops, input).flatMap(id -> {
                Fluid fluid = BuiltInRegistries.FLUID.getOptional(ResourceLocation.parse(id)).orElse(Fluids.EMPTY);
                if (fluid == Fluids.EMPTY) return DataResult.error(() -> "Unknown fluid " + id);
                return Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("amount", 1000).decode(ops, input)
                        .map(amount -> new SizedFluidIngredient(fluid, amount));
            });
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(SizedFluidIngredient input, DynamicOps<T> ops, Map<String, T> prefix) {
            return Codec.STRING.fieldOf("fluid").encode(BuiltInRegistries.FLUID.getKey(input.fluid).toString(), ops, prefix)
                    .flatMap(fields -> Codec.INT.fieldOf("amount").encode(input.amount, ops, fields));
        }
    }.codec();

    private final Fluid fluid;
    private final int amount;

    private SizedFluidIngredient(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public FluidStack[] getFluids() {
        return new FluidStack[] {new FluidStack(fluid.builtInRegistryHolder(), amount, DataComponentPatch.EMPTY)};
    }

    public int amount() {
        return amount;
    }

    public boolean test(FluidStack stack) {
        return stack.getFluid() == fluid && stack.getAmount() >= amount;
    }
}
