// Stand-in for Mekanism 10.7.19 mekanism.common.tile.machine.TileEntityElectrolyticSeparator: only the members this project calls.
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
import mekanism.common.tile.TileEntityChemicalTank;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

/** The electrolytic separator: water (or another fluid) split into two chemicals. */
public class TileEntityElectrolyticSeparator extends TileEntityRecipeMachine<BasicElectrolysisRecipe> {
    public final IExtendedFluidTank fluidTank;
    public final IChemicalTank leftTank;
    public final IChemicalTank rightTank;
    /**
     * Both dump modes are stored, but tickServer never reads them; in Mekanism a dumping mode
     * voids that side's chemical.
     */
    public TileEntityChemicalTank.GasMode dumpLeft = TileEntityChemicalTank.GasMode.IDLE;
    public TileEntityChemicalTank.GasMode dumpRight = TileEntityChemicalTank.GasMode.IDLE;
    private final MachineEnergyContainer<TileEntityElectrolyticSeparator> energyContainer;

    public TileEntityElectrolyticSeparator(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, MekanismRecipeType.SEPARATING.get(), Set.of(Upgrade.SPEED, Upgrade.ENERGY), TransmissionType.ITEM, TransmissionType.FLUID, TransmissionType.CHEMICAL);
        fluidTank = fluidTank(24_000);
        leftTank = chemicalTank(24_000);
        rightTank = chemicalTank(24_000);
        slot(new FluidInventorySlot(this::setChanged));
        slot(new ChemicalInventorySlot(this::setChanged));
        slot(new ChemicalInventorySlot(this::setChanged));
        long usage = 2 * mekanism.common.util.ChemicalUtil.hydrogenEnergyDensity();
        energyContainer = new MachineEnergyContainer<>(usage * 400, usage);
        energyContainers.add(energyContainer);
    }

    public BasicElectrolysisRecipe findFirstRecipe(FluidStack fluid) {
        return firstRecipe(recipe -> recipe.test(fluid));
    }

    /** One operation a tick: the recipe's fluid split into the left and right tanks, at usage times its energy multiplier. */
    @Override
    public void tickServer() {
        BasicElectrolysisRecipe recipe = fluidTank.isEmpty() ? null : findFirstRecipe(fluidTank.getFluid());
        current = recipe;
        if (recipe == null || !canFunction()) return;
        // Exactly one operation runs per tick, and speed upgrades are not counted; Mekanism's
        // separator runs more operations per tick as speed upgrades are installed.
        long energy = energyContainer.getEnergyPerTick() * recipe.getEnergyMultiplier();
        BasicElectrolysisRecipe.ElectrolysisRecipeOutput output = recipe.getOutput(fluidTank.getFluid());
        if (energyContainer.getEnergy() < energy || !leftTank.insert(output.left(), mekanism.api.Action.SIMULATE, mekanism.api.AutomationType.INTERNAL).isEmpty()
            || !rightTank.insert(output.right(), mekanism.api.Action.SIMULATE, mekanism.api.AutomationType.INTERNAL).isEmpty()) return;
        energyContainer.extract(energy, false);
        fluidTank.extract((int) recipe.getInput().getNeededAmount(fluidTank.getFluid()), mekanism.api.Action.EXECUTE, mekanism.api.AutomationType.INTERNAL);
        leftTank.insert(output.left(), mekanism.api.Action.EXECUTE, mekanism.api.AutomationType.INTERNAL);
        rightTank.insert(output.right(), mekanism.api.Action.EXECUTE, mekanism.api.AutomationType.INTERNAL);
    }
}
