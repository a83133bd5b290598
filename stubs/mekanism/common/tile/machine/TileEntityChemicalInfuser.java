// Stand-in for Mekanism 10.7.19 mekanism.common.tile.machine.TileEntityChemicalInfuser: only the members this project calls.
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

/** The chemical infuser; a plain stand-in that no job runs. */
public class TileEntityChemicalInfuser extends TileEntityRecipeMachine<ChemicalChemicalToChemicalRecipe> {
    public final IChemicalTank leftTank;
    public final IChemicalTank rightTank;
    public final IChemicalTank centerTank;

    public TileEntityChemicalInfuser(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, MekanismRecipeType.CHEMICAL_INFUSING.get(), Set.of(Upgrade.SPEED, Upgrade.ENERGY), TransmissionType.ITEM, TransmissionType.FLUID, TransmissionType.CHEMICAL);
        leftTank = chemicalTank(10_000);
        rightTank = chemicalTank(10_000);
        centerTank = chemicalTank(10_000);
        energyContainers.add(new MachineEnergyContainer<>(MekanismConfig.usage.chemicalInfuser.get() * 400, MekanismConfig.usage.chemicalInfuser.get()));
    }

    public ChemicalChemicalToChemicalRecipe findFirstRecipe(ChemicalStack left, ChemicalStack right) {
        return firstRecipe(recipe -> recipe.test(left, right));
    }
}
