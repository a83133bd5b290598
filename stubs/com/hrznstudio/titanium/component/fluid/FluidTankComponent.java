// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.component.fluid.FluidTankComponent: only the members this project calls.
package com.hrznstudio.titanium.component.fluid;

import java.util.function.Predicate;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** A named tank of one fluid up to its capacity; its validator decides which fluids it takes. */
public class FluidTankComponent<T> {
    private final String name;
    private final int capacity;
    private FluidStack fluid = FluidStack.EMPTY;
    private Predicate<FluidStack> validator = stack -> true;

    /**
     * posX and posY are ignored; Titanium uses them to place the tank on the machine's screen.
     */
    public FluidTankComponent(String name, int amount, int posX, int posY) {
        this.name = name;
        this.capacity = amount;
    }

    public FluidTankComponent<T> setValidator(Predicate<FluidStack> validator) {
        this.validator = validator;
        return this;
    }

    public String getName() {
        return name;
    }

    public boolean isEmpty() {
        return fluid.isEmpty();
    }

    public FluidStack getFluid() {
        return fluid;
    }

    public void setFluid(FluidStack stack) {
        fluid = stack;
    }

    public int getFluidAmount() {
        return fluid.getAmount();
    }

    public int getCapacity() {
        return capacity;
    }

    public boolean isFluidValid(FluidStack stack) {
        return validator.test(stack);
    }

    public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
        if (resource.isEmpty() || !isFluidValid(resource)) return 0;
        if (!fluid.isEmpty() && !FluidStack.isSameFluidSameComponents(fluid, resource)) return 0;
        int filled = Math.min(capacity - getFluidAmount(), resource.getAmount());
        if (filled > 0 && action == IFluidHandler.FluidAction.EXECUTE) {
            fluid = new FluidStack(resource.getFluid().builtInRegistryHolder(), getFluidAmount() + filled, resource.getComponentsPatch());
        }
        return filled;
    }

    /** Drains whatever the tank's IO configuration says. */
    public FluidStack drainForced(int maxDrain, IFluidHandler.FluidAction action) {
        int drained = Math.min(maxDrain, getFluidAmount());
        if (drained <= 0) return FluidStack.EMPTY;
        FluidStack result = new FluidStack(fluid.getFluid().builtInRegistryHolder(), drained, fluid.getComponentsPatch());
        if (action == IFluidHandler.FluidAction.EXECUTE) {
            fluid = drained == getFluidAmount() ? FluidStack.EMPTY
                : new FluidStack(fluid.getFluid().builtInRegistryHolder(), getFluidAmount() - drained, fluid.getComponentsPatch());
        }
        return result;
    }
}
