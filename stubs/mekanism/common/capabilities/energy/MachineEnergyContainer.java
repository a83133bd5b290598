// Stand-in for Mekanism 10.7.19 mekanism.common.capabilities.energy.MachineEnergyContainer: only the members this project calls.
package mekanism.common.capabilities.energy;

/** A machine's joules: it takes up to its capacity and uses [energyPerTick] a tick while it works. */
public class MachineEnergyContainer<TILE> {
    /**
     * Capacity and use per tick stay fixed from construction in this stub, unlike Mekanism, where
     * installed energy and speed upgrades change them.
     */
    private final long maxEnergy;
    private final long energyPerTick;
    private long energy;

    public MachineEnergyContainer(long maxEnergy, long energyPerTick) {
        this.maxEnergy = maxEnergy;
        this.energyPerTick = energyPerTick;
    }

    public long getEnergy() {
        return energy;
    }

    public long getMaxEnergy() {
        return maxEnergy;
    }

    public long getEnergyPerTick() {
        return energyPerTick;
    }

    public boolean isEmpty() {
        return energy == 0L;
    }

    public long insert(long amount, boolean simulate) {
        long accepted = Math.max(0L, Math.min(amount, maxEnergy - energy));
        if (!simulate) energy += accepted;
        return accepted;
    }

    public long extract(long amount, boolean simulate) {
        long taken = Math.max(0L, Math.min(amount, energy));
        if (!simulate) energy -= taken;
        return taken;
    }
}
