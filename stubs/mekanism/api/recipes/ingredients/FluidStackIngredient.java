// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.ingredients.FluidStackIngredient: only the members this project calls.
package mekanism.api.recipes.ingredients;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid ingredient with the amount a recipe needs of it. */
public final class FluidStackIngredient implements Predicate<FluidStack> {
    /**
     * This stub holds a single fluid, while Mekanism's fluid ingredient can also match a fluid
     * tag.
     */
    private final Fluid fluid;
    private final int amount;

    private FluidStackIngredient(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public static FluidStackIngredient of(Fluid fluid, int amount) {
        return new FluidStackIngredient(fluid, amount);
    }

    @Override
    public boolean test(FluidStack stack) {
        return stack.getFluid() == fluid && stack.getAmount() >= amount;
    }

    public long getNeededAmount(FluidStack stack) {
        return stack.getFluid() == fluid ? amount : 0L;
    }

    public List<FluidStack> getRepresentations() {
        return List.of(new FluidStack(fluid, amount));
    }
}
