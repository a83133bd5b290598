// Stand-in for Mekanism 10.7.19 mekanism.api.chemical.ChemicalStack: only the members this project calls.
package mekanism.api.chemical;

import mekanism.api.MekanismAPI;

public final class ChemicalStack {
    public static final ChemicalStack EMPTY = new ChemicalStack(MekanismAPI.EMPTY_CHEMICAL, 0L);

    private final Chemical chemical;
    private final long amount;

    public ChemicalStack(Chemical chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return this == EMPTY || chemical.isEmptyType() || amount <= 0L;
    }

    public Chemical getChemical() {
        return isEmpty() ? MekanismAPI.EMPTY_CHEMICAL : chemical;
    }

    public long getAmount() {
        return isEmpty() ? 0L : amount;
    }

    public ChemicalStack copy() {
        return isEmpty() ? EMPTY : new ChemicalStack(chemical, amount);
    }

    public ChemicalStack copyWithAmount(long amount) {
        return isEmpty() || amount <= 0L ? EMPTY : new ChemicalStack(chemical, amount);
    }
}
