// Stand-in for Mekanism 10.7.19 mekanism.api.chemical.IMekanismChemicalHandler: only the members this project calls.
package mekanism.api.chemical;

import java.util.List;
import mekanism.api.Action;
import mekanism.api.AutomationType;
import net.minecraft.core.Direction;

/** A chemical handler over its tanks. */
public interface IMekanismChemicalHandler extends IChemicalHandler {
    List<IChemicalTank> getChemicalTanks(Direction side);

    @Override
    default int getChemicalTanks() {
        return getChemicalTanks(null).size();
    }

    @Override
    default ChemicalStack getChemicalInTank(int tank) {
        return tank < getChemicalTanks() ? getChemicalTanks(null).get(tank).getStack() : ChemicalStack.EMPTY;
    }

    @Override
    default void setChemicalInTank(int tank, ChemicalStack stack) {
        getChemicalTanks(null).get(tank).setStack(stack);
    }

    @Override
    default long getChemicalTankCapacity(int tank) {
        return tank < getChemicalTanks() ? getChemicalTanks(null).get(tank).getCapacity() : 0L;
    }

    @Override
    default boolean isValid(int tank, ChemicalStack stack) {
        // Accepts any stack for an in-range tank; Mekanism asks the tank's own validity check
        // instead.
        return tank < getChemicalTanks();
    }

    @Override
    default ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action) {
        return tank < getChemicalTanks() ? getChemicalTanks(null).get(tank).insert(stack, action, AutomationType.EXTERNAL) : stack;
    }

    @Override
    default ChemicalStack extractChemical(int tank, long amount, Action action) {
        return tank < getChemicalTanks() ? getChemicalTanks(null).get(tank).extract(amount, action, AutomationType.EXTERNAL) : ChemicalStack.EMPTY;
    }
}
