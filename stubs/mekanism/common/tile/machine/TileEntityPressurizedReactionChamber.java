// Stand-in for Mekanism 10.7.19 mekanism.common.tile.machine.TileEntityPressurizedReactionChamber: only the members this project calls.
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

/** The pressurized reaction chamber; a plain stand-in that no job runs. */
public class TileEntityPressurizedReactionChamber extends TileEntityProgressMachine<BasicPressurizedReactionRecipe> {
    public final IExtendedFluidTank inputFluidTank;
    public final IChemicalTank inputGasTank;
    public final IChemicalTank outputGasTank;

    public TileEntityPressurizedReactionChamber(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // The job length is fixed at 100 ticks and energy at the base usage here; in Mekanism each
        // reaction recipe sets its own duration and extra energy.
        super(type, pos, state, MekanismRecipeType.REACTION.get(), 100, Set.of(Upgrade.SPEED, Upgrade.ENERGY), TransmissionType.ITEM, TransmissionType.FLUID, TransmissionType.CHEMICAL);
        slot(new InputInventorySlot(stack -> true, this::setChanged));
        slot(new OutputInventorySlot(this::setChanged));
        inputFluidTank = fluidTank(10_000);
        inputGasTank = chemicalTank(10_000);
        outputGasTank = chemicalTank(10_000);
        energyContainers.add(new MachineEnergyContainer<>(MekanismConfig.usage.pressurizedReactionBase.get() * 400, MekanismConfig.usage.pressurizedReactionBase.get()));
    }

    public BasicPressurizedReactionRecipe findFirstRecipe(ItemStack item, FluidStack fluid, ChemicalStack chemical) {
        return firstRecipe(recipe -> recipe.test(item, fluid, chemical));
    }
}
