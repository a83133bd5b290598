// Stand-in for Mekanism 10.7.19 mekanism.api.chemical.IChemicalTank: only the members this project calls.
package mekanism.api.chemical;

import mekanism.api.Action;
import mekanism.api.AutomationType;

public interface IChemicalTank {
    ChemicalStack getStack();

    void setStack(ChemicalStack stack);

    long getCapacity();

    default boolean isEmpty() {
        return getStack().isEmpty();
    }

    default long getStored() {
        return getStack().getAmount();
    }

    /** Returns the remainder that did not fit. */
    default ChemicalStack insert(ChemicalStack stack, Action action, AutomationType automation) {
        // This stub ignores automation in insert and extract, unlike Mekanism, whose tanks can
        // refuse either by automation type.
        if (stack.isEmpty() || !isEmpty() && getStack().getChemical() != stack.getChemical()) return stack;
        long accepted = Math.min(stack.getAmount(), getCapacity() - getStored());
        if (accepted <= 0) return stack;
        if (!action.simulate()) setStack(stack.copyWithAmount(getStored() + accepted));
        return stack.copyWithAmount(stack.getAmount() - accepted);
    }

    default ChemicalStack extract(long amount, Action action, AutomationType automation) {
        if (isEmpty() || amount <= 0) return ChemicalStack.EMPTY;
        ChemicalStack stored = getStack();
        long taken = Math.min(amount, stored.getAmount());
        if (!action.simulate()) setStack(stored.copyWithAmount(stored.getAmount() - taken));
        return stored.copyWithAmount(taken);
    }
}
