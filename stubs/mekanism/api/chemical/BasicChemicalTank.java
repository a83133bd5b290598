// Stand-in for Mekanism 10.7.19 mekanism.api.chemical.BasicChemicalTank: only the members this project calls.
package mekanism.api.chemical;

import java.util.function.Predicate;

/** A tank of a fixed capacity that holds one chemical, optionally only the ones [valid] accepts. */
public class BasicChemicalTank implements IChemicalTank {
    private final long capacity;
    private final Predicate<Chemical> valid;
    private final Runnable listener;
    private ChemicalStack stack = ChemicalStack.EMPTY;

    public BasicChemicalTank(long capacity, Predicate<Chemical> valid, Runnable listener) {
        this.capacity = capacity;
        this.valid = valid;
        this.listener = listener;
    }

    @Override
    public ChemicalStack getStack() {
        return stack;
    }

    @Override
    public void setStack(ChemicalStack stack) {
        // Takes any chemical; Mekanism's tank throws for one it rejects.
        this.stack = stack.isEmpty() ? ChemicalStack.EMPTY : stack;
        listener.run();
    }

    @Override
    public long getCapacity() {
        return capacity;
    }

    @Override
    public ChemicalStack insert(ChemicalStack stack, mekanism.api.Action action, mekanism.api.AutomationType automation) {
        return stack.isEmpty() || !valid.test(stack.getChemical()) ? stack : IChemicalTank.super.insert(stack, action, automation);
    }
}
