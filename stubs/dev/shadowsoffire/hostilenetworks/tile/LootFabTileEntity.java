// Stand-in for Hostile Neural Networks 6.5.1 dev.shadowsoffire.hostilenetworks.tile.LootFabTileEntity: only the members this project calls.
package dev.shadowsoffire.hostilenetworks.tile;

import dev.shadowsoffire.hostilenetworks.HostileConfig;
import dev.shadowsoffire.hostilenetworks.HostileNetworks;
import dev.shadowsoffire.hostilenetworks.data.DataModel;
import dev.shadowsoffire.hostilenetworks.item.DataModelItem;
import dev.shadowsoffire.placebo.cap.InternalItemHandler;
import dev.shadowsoffire.placebo.reload.DynamicHolder;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * A prediction in slot 0 becomes the drop selected for its data model over 60 ticks, spending the configured FE a tick;
 * the drops go to slots 1-16.
 */
public class LootFabTileEntity extends BlockEntity {
    private final InternalItemHandler inventory = new InternalItemHandler(17);
    private final EnergyStorage energy = new EnergyStorage(1_000_000);
    /**
     * This stub fixes the mode at ignored, while the mod's fabricator lets the player change it.
     */
    private final RedstoneState redstoneState = RedstoneState.IGNORED;
    private final Map<ResourceLocation, Integer> selections = new HashMap<>();
    private int runtime;

    public LootFabTileEntity(BlockPos pos, BlockState state) {
        super(HostileNetworks.LOOT_FABRICATOR, pos, state);
    }

    public InternalItemHandler getInventory() {
        return inventory;
    }

    public EnergyStorage getEnergy() {
        return energy;
    }

    public RedstoneState getRedstoneState() {
        return redstoneState;
    }

    public int getRuntime() {
        return runtime;
    }

    /** Selects which of the model's fabricator drops its predictions become. */
    public void setFixedDrop(DynamicHolder<DataModel> model, int drop) {
        selections.put(model.getId(), drop);
        setChanged();
    }

    private boolean output(ItemStack stack, boolean simulate) {
        for (int slot = 1; slot < inventory.getSlots(); slot++) {
            if (inventory.insertItem(slot, stack, true).isEmpty()) {
                if (!simulate) inventory.insertItem(slot, stack.copy(), false);
                return true;
            }
        }
        return false;
    }

    public void serverTick() {
        DynamicHolder<DataModel> model = DataModelItem.getStoredModel(inventory.getStackInSlot(0));
        int selection = model.isBound() ? selections.getOrDefault(model.getId(), -1) : -1;
        if (selection < 0 || selection >= model.get().fabDrops().size() || !redstoneState.matches(getLevel().hasNeighborSignal(getBlockPos()))) {
            runtime = 0;
            return;
        }
        ItemStack drop = model.get().fabDrops().get(selection);
        if (!output(drop, true) || energy.getEnergyStored() < HostileConfig.fabPowerCost) return;
        energy.extractEnergy(HostileConfig.fabPowerCost, false);
        if (++runtime >= 60) {
            inventory.extractItemInternal(0, 1, false);
            output(drop, false);
            runtime = 0;
        }
        setChanged();
    }
}
