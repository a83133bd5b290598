// Stand-in for Mekanism 10.7.19 mekanism.common.capabilities.proxy.ProxyChemicalHandler: only the members this project calls.
package mekanism.common.capabilities.proxy;

import mekanism.api.Action;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

/** The handler Mekanism hands out for a side, over the block's own handler. */
public class ProxyChemicalHandler implements IChemicalHandler {
    private final IChemicalHandler internal;

    /**
     * Calls go straight to the wrapped handler, while Mekanism's proxy also passes a side and
     * ignores changes when read-only.
     */
    public ProxyChemicalHandler(IChemicalHandler internal) {
        this.internal = internal;
    }

    @SuppressWarnings("unchecked")
    public <HANDLER> HANDLER getInternalHandler() {
        return (HANDLER) internal;
    }

    @Override
    public int getChemicalTanks() {
        return internal.getChemicalTanks();
    }

    @Override
    public ChemicalStack getChemicalInTank(int tank) {
        return internal.getChemicalInTank(tank);
    }

    @Override
    public void setChemicalInTank(int tank, ChemicalStack stack) {
        internal.setChemicalInTank(tank, stack);
    }

    @Override
    public long getChemicalTankCapacity(int tank) {
        return internal.getChemicalTankCapacity(tank);
    }

    @Override
    public boolean isValid(int tank, ChemicalStack stack) {
        return internal.isValid(tank, stack);
    }

    @Override
    public ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action) {
        return internal.insertChemical(tank, stack, action);
    }

    @Override
    public ChemicalStack extractChemical(int tank, long amount, Action action) {
        return internal.extractChemical(tank, amount, action);
    }
}
