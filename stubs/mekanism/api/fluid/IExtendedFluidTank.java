// Stand-in for Mekanism 10.7.19 mekanism.api.fluid.IExtendedFluidTank: only the members this project calls.
package mekanism.api.fluid;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import net.neoforged.neoforge.fluids.FluidStack;

public interface IExtendedFluidTank {
    FluidStack getFluid();

    void setStack(FluidStack stack);

    int getCapacity();

    default int getFluidAmount() {
        return getFluid().getAmount();
    }

    default boolean isEmpty() {
        return getFluid().isEmpty();
    }

    /** Returns the remainder that did not fit. */
    default FluidStack insert(FluidStack stack, Action action, AutomationType automation) {
        // This stub ignores automation in insert and extract, unlike Mekanism, whose fluid tanks
        // can refuse either by automation type.
        if (stack.isEmpty() || !isEmpty() && !FluidStack.isSameFluidSameComponents(getFluid(), stack)) return stack;
        int accepted = Math.min(stack.getAmount(), getCapacity() - getFluidAmount());
        if (accepted <= 0) return stack;
        if (!action.simulate()) setStack(stack.copyWithAmount(getFluidAmount() + accepted));
        return stack.copyWithAmount(stack.getAmount() - accepted);
    }

    default FluidStack extract(int amount, Action action, AutomationType automation) {
        if (isEmpty() || amount <= 0) return FluidStack.EMPTY;
        FluidStack stored = getFluid();
        int taken = Math.min(amount, stored.getAmount());
        if (!action.simulate()) setStack(stored.copyWithAmount(stored.getAmount() - taken));
        return stored.copyWithAmount(taken);
    }
}
