// Stand-in for NeoForge 21.1 net.neoforged.neoforge.fluids.crafting.FluidIngredient: only the members this project calls.
package net.neoforged.neoforge.fluids.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid ingredient of one fluid, e.g. {"fluid": "minecraft:water"}: it accepts a stack of that fluid. */
public final class FluidIngredient implements Predicate<FluidStack> {
    public static final MapCodec<FluidIngredient> MAP_CODEC = Codec.STRING.<Fluid>xmap(id -> BuiltInRegistries.FLUID.get(ResourceLocation.parse(id)),
        fluid -> BuiltInRegistries.FLUID.getKey(fluid).toString()).fieldOf("fluid").xmap(FluidIngredient::new, ingredient -> ingredient.fluid);

    private final Fluid fluid;

    private FluidIngredient(Fluid fluid) {
        this.fluid = fluid;
    }

    public FluidStack[] getStacks() {
        return new FluidStack[] {new FluidStack(fluid, 1000)};
    }

    @Override
    public boolean test(FluidStack stack) {
        return stack.getFluid() == fluid;
    }
}
