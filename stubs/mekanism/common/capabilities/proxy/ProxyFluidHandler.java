// Stand-in for Mekanism 10.7.19 mekanism.common.capabilities.proxy.ProxyFluidHandler: only the members this project calls.
package mekanism.common.capabilities.proxy;

import java.util.List;
import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.api.fluid.IMekanismFluidHandler;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** The fluid handler Mekanism hands out for a side, over the block's tanks. */
public class ProxyFluidHandler implements IFluidHandler {
    private final IMekanismFluidHandler internal;

    public ProxyFluidHandler(IMekanismFluidHandler internal) {
        this.internal = internal;
    }

    public IMekanismFluidHandler getInternalHandler() {
        return internal;
    }

    private List<IExtendedFluidTank> tanks() {
        return internal.getFluidTanks(null);
    }

    private static Action action(FluidAction action) {
        return action.simulate() ? Action.SIMULATE : Action.EXECUTE;
    }

    @Override
    public int getTanks() {
        return tanks().size();
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return tanks().get(tank).getFluid();
    }

    @Override
    public int getTankCapacity(int tank) {
        return tanks().get(tank).getCapacity();
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        // Any fluid counts as valid for any tank here; Mekanism asks the tank itself.
        return true;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        FluidStack remainder = resource;
        for (IExtendedFluidTank tank : tanks()) remainder = tank.insert(remainder, action(action), AutomationType.EXTERNAL);
        return resource.getAmount() - remainder.getAmount();
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        for (IExtendedFluidTank tank : tanks()) {
            // Drains only the first tank holding a match; Mekanism keeps draining further matching
            // tanks until the amount is met.
            if (FluidStack.isSameFluidSameComponents(tank.getFluid(), resource)) return tank.extract(resource.getAmount(), action(action), AutomationType.EXTERNAL);
        }
        return FluidStack.EMPTY;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        for (IExtendedFluidTank tank : tanks()) {
            if (!tank.isEmpty()) return tank.extract(maxDrain, action(action), AutomationType.EXTERNAL);
        }
        return FluidStack.EMPTY;
    }
}
