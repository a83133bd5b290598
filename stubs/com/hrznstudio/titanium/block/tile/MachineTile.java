// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.block.tile.MachineTile: only the members this project calls.
package com.hrznstudio.titanium.block.tile;

import com.hrznstudio.titanium.component.energy.EnergyStorageComponent;
import com.hrznstudio.titanium.component.fluid.MultiTankComponent;
import com.hrznstudio.titanium.component.inventory.MultiInventoryComponent;
import com.hrznstudio.titanium.component.progress.ProgressBarComponent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A machine with its slot groups, tanks, progress and energy buffer, working once a server tick. */
public abstract class MachineTile extends BlockEntity {
    private final MultiInventoryComponent multiInventoryComponent = new MultiInventoryComponent();
    private final MultiTankComponent multiTankComponent = new MultiTankComponent();
    private final ProgressBarComponent progressBar = new ProgressBarComponent();
    private final EnergyStorageComponent energyStorage;

    protected MachineTile(BlockEntityType<?> type, BlockPos pos, BlockState state, int energyCapacity) {
        super(type, pos, state);
        energyStorage = new EnergyStorageComponent(energyCapacity);
    }

    public MultiInventoryComponent getMultiInventoryComponent() {
        return multiInventoryComponent;
    }

    public MultiTankComponent getMultiTankComponent() {
        return multiTankComponent;
    }

    public ProgressBarComponent getProgressBar() {
        return progressBar;
    }

    public EnergyStorageComponent getEnergyStorage() {
        return energyStorage;
    }

    /** Redstone control: a placed machine ignores redstone (the stand-in has no other mode). */
    public boolean shouldWork() {
        return true;
    }

    /** One tick's work: the progress grows by a tick while the operation can run and its power is there. */
    protected abstract void serverTick();

    /** Spends [power] from the buffer when it holds that much. */
    protected boolean spend(int power) {
        if (energyStorage.getEnergyStored() < power) return false;
        energyStorage.extractEnergy(power, false);
        return true;
    }

    /** Puts the whole [stack] into the first slot that takes all of it; false when none does. */
    protected static boolean insert(ItemStackHandler slots, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return true;
        for (int slot = 0; slot < slots.getSlots(); slot++) {
            if (slots.insertItem(slot, stack, true).isEmpty()) {
                if (!simulate) slots.insertItem(slot, stack.copy(), false);
                return true;
            }
        }
        return false;
    }

    public static void tick(MachineTile tile) {
        if (tile.shouldWork()) tile.serverTick();
    }
}
