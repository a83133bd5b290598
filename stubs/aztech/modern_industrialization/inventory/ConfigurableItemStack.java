// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.inventory.ConfigurableItemStack: only the members this project calls.
package aztech.modern_industrialization.inventory;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** One item slot of a machine: a variant and an amount, whether pipes may insert, and a lock to one variant. */
public class ConfigurableItemStack extends AbstractConfigurableStack {
    private ItemVariant key = ItemVariant.blank();
    private long amount;
    private final boolean pipesInsert;
    private ItemVariant lockedInstance;

    public ConfigurableItemStack(boolean pipesInsert) {
        this.pipesInsert = pipesInsert;
    }

    public ConfigurableItemStack(ConfigurableItemStack other) {
        this.key = other.key;
        this.amount = other.amount;
        this.pipesInsert = other.pipesInsert;
        this.lockedInstance = other.lockedInstance;
        this.playerLocked = other.playerLocked;
    }

    public boolean isEmpty() {
        return key.isBlank() || amount == 0;
    }

    public ItemVariant getKey() {
        return key;
    }

    public void setKey(ItemVariant key) {
        this.key = key;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
        if (amount == 0) key = ItemVariant.blank();
    }

    public void empty() {
        key = ItemVariant.blank();
        amount = 0;
    }

    public ItemStack toStack() {
        return key.toStack((int) amount);
    }

    public boolean canPipesInsert() {
        return pipesInsert;
    }

    /**
     * Nothing in this stub ever sets lockedInstance, so every item passes. In the mod, a slot can
     * be locked to one item.
     */
    public boolean isResourceAllowedByLock(ItemVariant variant) {
        return lockedInstance == null || lockedInstance.equals(variant);
    }

    public long getTotalCapacityFor(Item item) {
        return new ItemStack(item).getMaxStackSize();
    }
}
