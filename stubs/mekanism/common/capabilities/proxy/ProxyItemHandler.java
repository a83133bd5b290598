// Stand-in for Mekanism 10.7.19 mekanism.common.capabilities.proxy.ProxyItemHandler: only the members this project calls.
package mekanism.common.capabilities.proxy;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.tile.base.TileEntityMekanism;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** The item handler Mekanism hands out for a side, over the machine's slots as other mods may use them. */
public class ProxyItemHandler implements IItemHandler {
    private final TileEntityMekanism tile;

    public ProxyItemHandler(TileEntityMekanism tile) {
        this.tile = tile;
    }

    private IInventorySlot slot(int slot) {
        return tile.getInventorySlots(null).get(slot);
    }

    private static Action action(boolean simulate) {
        return simulate ? Action.SIMULATE : Action.EXECUTE;
    }

    @Override
    public int getSlots() {
        return tile.getInventorySlots(null).size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return slot(slot).getStack();
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return slot(slot).insertItem(stack, action(simulate), AutomationType.EXTERNAL);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return slot(slot).extractItem(amount, action(simulate), AutomationType.EXTERNAL);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }
}
