// Stand-in for Mekanism 10.7.19 mekanism.common.tile.machine.TileEntityCombiner: only the members this project calls.
package mekanism.common.tile.machine;

import java.util.Set;
import mekanism.api.Upgrade;
import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalTank;
import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.*;
import mekanism.api.recipes.basic.*;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.capabilities.fluid.BasicFluidTank;
import mekanism.common.config.MekanismConfig;
import mekanism.common.inventory.slot.*;
import mekanism.common.inventory.slot.chemical.ChemicalInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.recipe.MekanismRecipeType;
import mekanism.common.tile.prefab.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

/** The combiner; a plain stand-in that no job runs. */
public class TileEntityCombiner extends TileEntityProgressMachine<BasicCombinerRecipe> {
    private final MachineEnergyContainer<TileEntityCombiner> energyContainer;

    public TileEntityCombiner(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, MekanismRecipeType.COMBINING.get(), 200, Set.of(Upgrade.SPEED, Upgrade.ENERGY), TransmissionType.ITEM);
        // Both inputs take any stack here; Mekanism's combiner slots only take stacks that some
        // combining recipe can use.
        slot(new InputInventorySlot(stack -> true, this::setChanged));
        slot(new InputInventorySlot(stack -> true, this::setChanged));
        slot(new OutputInventorySlot(this::setChanged));
        energyContainer = new MachineEnergyContainer<>(MekanismConfig.usage.combiner.get() * 400, MekanismConfig.usage.combiner.get());
        energyContainers.add(energyContainer);
    }

    public MachineEnergyContainer<TileEntityCombiner> getEnergyContainer() {
        return energyContainer;
    }

    public BasicCombinerRecipe findFirstRecipe(ItemStack stack, ItemStack extra) {
        return firstRecipe(recipe -> recipe.test(stack, extra));
    }
}
