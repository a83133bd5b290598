// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.inventory.ConfigurableFluidStack: only the members this project calls.
package aztech.modern_industrialization.inventory;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

/** One fluid slot of a machine: a variant and an amount in mB up to its capacity, whether pipes may insert, and a lock. */
public class ConfigurableFluidStack extends AbstractConfigurableStack {
    private FluidVariant key = FluidVariant.blank();
    private long amount;
    private final long capacity;
    private final boolean pipesInsert;
    private FluidVariant lockedInstance;

    public ConfigurableFluidStack(long capacity, boolean pipesInsert) {
        this.capacity = capacity;
        this.pipesInsert = pipesInsert;
    }

    public ConfigurableFluidStack(ConfigurableFluidStack other) {
        this.key = other.key;
        this.amount = other.amount;
        this.capacity = other.capacity;
        this.pipesInsert = other.pipesInsert;
        this.lockedInstance = other.lockedInstance;
        this.playerLocked = other.playerLocked;
    }

    public boolean isEmpty() {
        return key.isBlank() || amount == 0;
    }

    public FluidVariant getVariant() {
        return key;
    }

    public FluidVariant getKey() {
        return key;
    }

    public void setKey(FluidVariant key) {
        this.key = key;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
        if (amount == 0) key = FluidVariant.blank();
    }

    public void empty() {
        key = FluidVariant.blank();
        amount = 0;
    }

    public long getCapacity() {
        return capacity;
    }

    public boolean canPipesInsert() {
        return pipesInsert;
    }

    /**
     * Nothing in this stub ever sets lockedInstance, so every fluid passes. In the mod, a slot can
     * be locked to one fluid.
     */
    public boolean isResourceAllowedByLock(FluidVariant variant) {
        return lockedInstance == null || lockedInstance.equals(variant);
    }
}
