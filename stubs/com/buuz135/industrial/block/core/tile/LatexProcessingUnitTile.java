// Stand-in for Industrial Foregoing 1.21-3.6.39 com.buuz135.industrial.block.core.tile.LatexProcessingUnitTile: only the members this project calls.
package com.buuz135.industrial.block.core.tile;

import com.buuz135.industrial.config.machine.core.LatexProcessingUnitConfig;
import com.buuz135.industrial.module.ModuleCore;
import com.hrznstudio.titanium.block.tile.MachineTile;
import com.hrznstudio.titanium.component.fluid.FluidTankComponent;
import com.hrznstudio.titanium.component.inventory.InventoryComponent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** 750 mB of latex and 500 mB of water become a dry rubber over 100 ticks. */
public class LatexProcessingUnitTile extends MachineTile {
    private final FluidTankComponent<LatexProcessingUnitTile> latex = new FluidTankComponent<LatexProcessingUnitTile>("latex", 4000, 0, 0)
        .setValidator(stack -> stack.getFluid() == ModuleCore.LATEX.getSourceFluid().get());
    private final FluidTankComponent<LatexProcessingUnitTile> water = new FluidTankComponent<LatexProcessingUnitTile>("water", 4000, 0, 0)
        .setValidator(stack -> stack.getFluid() == Fluids.WATER);
    private final InventoryComponent<LatexProcessingUnitTile> output = new InventoryComponent<>("output", 0, 0, 1);

    public LatexProcessingUnitTile(BlockPos pos, BlockState state) {
        super(ModuleCore.LATEX_PROCESSING_UNIT, pos, state, 100_000);
        getMultiTankComponent().add(latex);
        getMultiTankComponent().add(water);
        getMultiInventoryComponent().add(output);
    }

    @Override
    protected void serverTick() {
        ItemStack rubber = new ItemStack(ModuleCore.DRY_RUBBER.get());
        if (latex.getFluidAmount() < 750 || water.getFluidAmount() < 500 || !insert(output, rubber, true)
            || !spend(LatexProcessingUnitConfig.powerPerTick)) return;
        getProgressBar().setProgress(getProgressBar().getProgress() + 1);
        if (getProgressBar().getProgress() >= 100) {
            latex.drainForced(750, IFluidHandler.FluidAction.EXECUTE);
            water.drainForced(500, IFluidHandler.FluidAction.EXECUTE);
            insert(output, rubber, false);
            getProgressBar().setProgress(0);
        }
        setChanged();
    }
}
