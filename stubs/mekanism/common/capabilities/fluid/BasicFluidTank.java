// Stand-in for Mekanism 10.7.19 mekanism.common.capabilities.fluid.BasicFluidTank: only the members this project calls.
package mekanism.common.capabilities.fluid;

import mekanism.api.fluid.IExtendedFluidTank;
import net.neoforged.neoforge.fluids.FluidStack;

public class BasicFluidTank implements IExtendedFluidTank {
    private final int capacity;
    private final Runnable listener;
    private FluidStack stack = FluidStack.EMPTY;

    public BasicFluidTank(int capacity, Runnable listener) {
        this.capacity = capacity;
        this.listener = listener;
    }

    @Override
    public FluidStack getFluid() {
        return stack;
    }

    @Override
    public void setStack(FluidStack stack) {
        // This stub stores any fluid, while Mekanism's tank checks the fluid's validity and throws
        // on an invalid one.
        this.stack = stack.isEmpty() ? FluidStack.EMPTY : stack;
        listener.run();
    }

    @Override
    public int getCapacity() {
        return capacity;
    }
}
