// Stand-in for Mekanism 10.7.19 mekanism.api.fluid.IMekanismFluidHandler: only the members this project calls.
package mekanism.api.fluid;

import java.util.List;
import net.minecraft.core.Direction;

public interface IMekanismFluidHandler {
    List<IExtendedFluidTank> getFluidTanks(Direction side);
}
