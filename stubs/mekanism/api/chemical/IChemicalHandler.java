// Stand-in for Mekanism 10.7.19 mekanism.api.chemical.IChemicalHandler: only the members this project calls.
package mekanism.api.chemical;

import mekanism.api.Action;

public interface IChemicalHandler {
    int getChemicalTanks();

    ChemicalStack getChemicalInTank(int tank);

    void setChemicalInTank(int tank, ChemicalStack stack);

    long getChemicalTankCapacity(int tank);

    boolean isValid(int tank, ChemicalStack stack);

    /** Returns the remainder that was not inserted. */
    ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action);

    ChemicalStack extractChemical(int tank, long amount, Action action);

    /** Inserts into the tanks in order; returns the remainder. */
    default ChemicalStack insertChemical(ChemicalStack stack, Action action) {
        ChemicalStack remainder = stack;
        for (int tank = 0; tank < getChemicalTanks() && !remainder.isEmpty(); tank++) {
            remainder = insertChemical(tank, remainder, action);
        }
        return remainder;
    }

    /** Extracts up to the stack's amount of its chemical from the tanks holding it. */
    default ChemicalStack extractChemical(ChemicalStack stack, Action action) {
        long taken = 0;
        for (int tank = 0; tank < getChemicalTanks() && taken < stack.getAmount(); tank++) {
            if (getChemicalInTank(tank).getChemical() == stack.getChemical()) {
                taken += extractChemical(tank, stack.getAmount() - taken, action).getAmount();
            }
        }
        return stack.copyWithAmount(taken);
    }
}
