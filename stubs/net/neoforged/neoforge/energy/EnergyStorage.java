// Stand-in for NeoForge 21.1 net.neoforged.neoforge.energy.EnergyStorage: only the members this project calls.
package net.neoforged.neoforge.energy;

/** A buffer of FE up to its capacity. */
public class EnergyStorage implements IEnergyStorage {
    protected int energy;
    protected int capacity;

    public EnergyStorage(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int received = Math.max(0, Math.min(capacity - energy, toReceive));
        if (!simulate) energy += received;
        return received;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        int extracted = Math.max(0, Math.min(energy, toExtract));
        if (!simulate) energy -= extracted;
        return extracted;
    }

    @Override
    public int getEnergyStored() {
        return energy;
    }

    @Override
    public int getMaxEnergyStored() {
        return capacity;
    }

    @Override
    public boolean canExtract() {
        // Always true here; NeoForge answers from the transfer limits, giving false for a limit of
        // zero.
        return true;
    }

    @Override
    public boolean canReceive() {
        return true;
    }
}
