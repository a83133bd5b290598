// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.machines.blockentities.ElectricCraftingMachineBlockEntity: only the members this project calls.
package aztech.modern_industrialization.machines.blockentities;

import aztech.modern_industrialization.ModernIndustrialization;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.components.CrafterComponent;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.util.Simulation;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** The electric macerator: one input slot, two output slots, up to 8 EU a tick from its EU buffer (which a cable fills). */
public class ElectricCraftingMachineBlockEntity extends AbstractCraftingMachineBlockEntity {
    private final EnergyStorage energy = new EnergyStorage(32_000);

    public ElectricCraftingMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModernIndustrialization.ELECTRIC_MACERATOR_TILE, pos, state, MIMachineRecipeTypes.MACERATOR, 8, new CrafterComponent.Inventory(
            List.of(new ConfigurableItemStack(true)), List.<ConfigurableFluidStack>of(),
            List.of(new ConfigurableItemStack(false), new ConfigurableItemStack(false)), List.<ConfigurableFluidStack>of()));
    }

    public IEnergyStorage getEnergy() {
        return energy;
    }

    @Override
    public long consumeEu(long max, Simulation simulation) {
        return energy.extractEnergy((int) Math.min(max, Integer.MAX_VALUE), !simulation.isActing());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energy.getEnergyStored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energy.receiveEnergy(tag.getInt("energy"), false);
    }
}
