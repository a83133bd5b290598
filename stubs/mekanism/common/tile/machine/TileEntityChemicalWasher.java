// Stand-in for Mekanism 10.7.19 mekanism.common.tile.machine.TileEntityChemicalWasher: only the members this project calls.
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

/** The chemical washer; a plain stand-in that no job runs. */
public class TileEntityChemicalWasher extends TileEntityRecipeMachine<BasicWashingRecipe> {
    public final IExtendedFluidTank fluidTank;
    public final IChemicalTank inputTank;
    public final IChemicalTank outputTank;

    public TileEntityChemicalWasher(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, MekanismRecipeType.WASHING.get(), Set.of(Upgrade.SPEED, Upgrade.ENERGY), TransmissionType.ITEM, TransmissionType.FLUID, TransmissionType.CHEMICAL);
        fluidTank = fluidTank(10_000);
        inputTank = chemicalTank(10_000);
        outputTank = chemicalTank(10_000);
        energyContainers.add(new MachineEnergyContainer<>(MekanismConfig.usage.chemicalWasher.get() * 400, MekanismConfig.usage.chemicalWasher.get()));
    }
}
