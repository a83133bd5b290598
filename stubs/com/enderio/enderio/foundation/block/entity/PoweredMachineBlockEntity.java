// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity: only the members this project calls.
package com.enderio.enderio.foundation.block.entity;

import com.enderio.enderio.EnderIO;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.foundation.inventory.SingleSlotAccess;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A machine with a capacitor slot and an energy buffer. A task starts when its slots hold a recipe's inputs, runs 200 ticks
 * on 20 FE a tick, then takes the inputs and gives the outputs; a running task is saved as "Task".
 */
public abstract class PoweredMachineBlockEntity extends BlockEntity {
    public static final SingleSlotAccess CAPACITOR = new SingleSlotAccess(0);
    private static final int DURATION = 200;
    private static final int POWER = 20;
    private final ItemStackHandler inventory;
    private final EnergyStorage energy = new EnergyStorage(100_000);
    private int taskTicks = -1;

    protected PoweredMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state);
        inventory = new ItemStackHandler(slots);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public EnergyStorage getEnergyStorage() {
        return energy;
    }

    public boolean isCapacitorInstalled() {
        return inventory.getStackInSlot(CAPACITOR.getIndex()).is(EnderIO.BASIC_CAPACITOR);
    }

    /** The side's own transfers: a placed machine's sides do none (the stand-in has no screen to change them). */
    public IOMode getIOMode(Direction side) {
        return IOMode.NONE;
    }

    public boolean canAct() {
        return isCapacitorInstalled();
    }

    public boolean hasEnergy() {
        return energy.getEnergyStored() >= POWER;
    }

    public float getCraftingProgress() {
        return taskTicks < 0 ? 0F : taskTicks / (float) DURATION;
    }

    /** Whether the slots hold a recipe's inputs and its outputs fit. */
    protected abstract boolean canCraft();

    /** Takes the recipe's inputs and gives its outputs. */
    protected abstract void craft();

    public void serverTick() {
        if (!canCraft()) {
            taskTicks = -1;
        } else if (taskTicks < 0) {
            if (canAct()) taskTicks = 0;
        } else if (canAct() && hasEnergy()) {
            energy.extractEnergy(POWER, false);
            if (++taskTicks >= DURATION) {
                craft();
                taskTicks = -1;
            }
        }
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (taskTicks >= 0) {
            CompoundTag task = new CompoundTag();
            task.putInt("Progress", taskTicks);
            tag.put("Task", task);
        }
    }
}
