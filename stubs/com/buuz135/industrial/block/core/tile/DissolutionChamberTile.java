// Stand-in for Industrial Foregoing 1.21-3.6.39 com.buuz135.industrial.block.core.tile.DissolutionChamberTile: only the members this project calls.
package com.buuz135.industrial.block.core.tile;

import com.buuz135.industrial.config.machine.core.DissolutionChamberConfig;
import com.buuz135.industrial.module.ModuleCore;
import com.buuz135.industrial.recipe.DissolutionChamberRecipe;
import com.hrznstudio.titanium.block.tile.MachineTile;
import com.hrznstudio.titanium.component.fluid.FluidTankComponent;
import com.hrznstudio.titanium.component.inventory.InventoryComponent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Works the first dissolution recipe its inputs match: over its processing time, then one of each input and the fluid become the outputs. */
public class DissolutionChamberTile extends MachineTile {
    private final InventoryComponent<DissolutionChamberTile> input = new InventoryComponent<>("input", 0, 0, 8);
    private final InventoryComponent<DissolutionChamberTile> output = new InventoryComponent<>("output", 0, 0, 3);
    private final FluidTankComponent<DissolutionChamberTile> inputFluid = new FluidTankComponent<>("input_fluid", 8000, 0, 0);
    private final FluidTankComponent<DissolutionChamberTile> outputFluid = new FluidTankComponent<>("output_fluid", 8000, 0, 0);

    public DissolutionChamberTile(BlockPos pos, BlockState state) {
        super(ModuleCore.DISSOLUTION_CHAMBER, pos, state, 100_000);
        getMultiInventoryComponent().add(input);
        getMultiInventoryComponent().add(output);
        getMultiTankComponent().add(inputFluid);
        getMultiTankComponent().add(outputFluid);
    }

    @Override
    protected void serverTick() {
        DissolutionChamberRecipe recipe = getLevel().getRecipeManager().getRecipes().stream()
            .filter(holder -> holder.value() instanceof DissolutionChamberRecipe dissolution && dissolution.matches(input, inputFluid))
            .map(holder -> (DissolutionChamberRecipe) holder.value()).findFirst().orElse(null);
        if (recipe == null) {
            getProgressBar().setProgress(0);
            return;
        }
        ItemStack result = recipe.output.orElse(ItemStack.EMPTY);
        FluidStack fluidResult = recipe.outputFluid.orElse(FluidStack.EMPTY);
        if (!insert(output, result, true) || outputFluid.fill(fluidResult, IFluidHandler.FluidAction.SIMULATE) != fluidResult.getAmount()
            || !spend(DissolutionChamberConfig.powerPerTick)) return;
        getProgressBar().setProgress(getProgressBar().getProgress() + 1);
        if (getProgressBar().getProgress() >= recipe.processingTime) {
            for (int slot = 0; slot < input.getSlots(); slot++) input.extractItem(slot, 1, false);
            inputFluid.drainForced(recipe.inputFluid.amount(), IFluidHandler.FluidAction.EXECUTE);
            insert(output, result, false);
            outputFluid.fill(fluidResult, IFluidHandler.FluidAction.EXECUTE);
            getProgressBar().setProgress(0);
        }
        setChanged();
    }
}
