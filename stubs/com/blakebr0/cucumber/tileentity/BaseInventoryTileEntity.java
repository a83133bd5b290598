// Stand-in for Cucumber (Mystical Agriculture 8.0.28's library) com.blakebr0.cucumber.tileentity.BaseInventoryTileEntity: the machines' common part.
package com.blakebr0.cucumber.tileentity;

import com.blakebr0.cucumber.inventory.BaseItemStackHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A powered machine with an input slot (0), a fuel slot (1) and an output slot (2): while the input has a result that fits the
 * output, each tick with [getFuelUsage] FE in its buffer uses it and advances; after [operationTime] ticks one input becomes the result.
 */
public abstract class BaseInventoryTileEntity extends BlockEntity {
    private final BaseItemStackHandler inventory = new BaseItemStackHandler(3, this::setChanged);
    private final EnergyStorage energy = new EnergyStorage(80_000);
    private int progress;

    protected BaseInventoryTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The result of one input item, empty when no recipe takes it. */
    protected abstract ItemStack result(ItemStack input);

    protected abstract int operationTime(ItemStack input);

    public BaseItemStackHandler getInventory() {
        return inventory;
    }

    public IEnergyStorage getEnergy() {
        return energy;
    }

    public int getProgress() {
        return progress;
    }

    public int getFuelUsage() {
        return 20;
    }

    public void tick() {
        ItemStack input = inventory.getStackInSlot(0);
        ItemStack result = input.isEmpty() ? ItemStack.EMPTY : result(input);
        if (result.isEmpty() || !inventory.insertItem(2, result, true).isEmpty()) {
            if (progress != 0) setChanged();
            progress = 0;
            return;
        }
        if (energy.getEnergyStored() < getFuelUsage()) return;
        energy.extractEnergy(getFuelUsage(), false);
        if (++progress >= operationTime(input)) {
            progress = 0;
            inventory.extractItem(0, 1, false);
            inventory.insertItem(2, result, false);
        }
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag items = new ListTag();
        for (int slot = 0; slot < 3; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            items.add(stack.isEmpty() ? new CompoundTag() : stack.save(registries));
        }
        tag.put("Items", items);
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag items = tag.getList("Items", 10);
        for (int slot = 0; slot < items.size(); slot++) {
            inventory.setStackInSlot(slot, ItemStack.parseOptional(registries, items.getCompound(slot)));
        }
        energy.receiveEnergy(tag.getInt("Energy"), false);
        progress = tag.getInt("Progress");
    }
}
