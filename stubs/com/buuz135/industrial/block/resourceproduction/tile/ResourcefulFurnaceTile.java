// Stand-in for Industrial Foregoing 1.21-3.6.39 com.buuz135.industrial.block.resourceproduction.tile.ResourcefulFurnaceTile: only the members this project calls.
package com.buuz135.industrial.block.resourceproduction.tile;

import com.buuz135.industrial.config.machine.resourceproduction.ResourcefulFurnaceConfig;
import com.buuz135.industrial.module.ModuleCore;
import com.hrznstudio.titanium.block.tile.MachineTile;
import com.hrznstudio.titanium.component.fluid.FluidTankComponent;
import com.hrznstudio.titanium.component.inventory.InventoryComponent;
import com.hrznstudio.titanium.util.RecipeUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Smelts its input over 100 ticks: the smelting result, and the recipe's experience as essence (20 mB a point). */
public class ResourcefulFurnaceTile extends MachineTile {
    private final InventoryComponent<ResourcefulFurnaceTile> input = new InventoryComponent<>("input", 0, 0, 1);
    private final InventoryComponent<ResourcefulFurnaceTile> output = new InventoryComponent<>("output", 0, 0, 1);
    private final FluidTankComponent<ResourcefulFurnaceTile> essence =
        new FluidTankComponent<ResourcefulFurnaceTile>("essence", ResourcefulFurnaceConfig.maxEssenceTankSize, 0, 0)
            .setValidator(stack -> stack.getFluid() == ModuleCore.ESSENCE.getSourceFluid().get());

    public ResourcefulFurnaceTile(BlockPos pos, BlockState state) {
        super(ModuleCore.RESOURCEFUL_FURNACE, pos, state, 100_000);
        getMultiInventoryComponent().add(input);
        getMultiInventoryComponent().add(output);
        getMultiTankComponent().add(essence);
    }

    @Override
    protected void serverTick() {
        ItemStack stack = input.getStackInSlot(0);
        SmeltingRecipe recipe = stack.isEmpty() ? null : RecipeUtil.getCookingRecipes(getLevel()).stream()
            .filter(smelting -> smelting.getIngredients().get(0).test(stack)).findFirst().orElse(null);
        if (recipe == null) {
            getProgressBar().setProgress(0);
            return;
        }
        ItemStack result = recipe.getResultItem(getLevel().registryAccess()).copy();
        FluidStack experience = new FluidStack(ModuleCore.ESSENCE.getSourceFluid().get(), (int) (recipe.getExperience() * 20));
        if (!insert(output, result, true) || essence.fill(experience, IFluidHandler.FluidAction.SIMULATE) != experience.getAmount()
            || !spend(ResourcefulFurnaceConfig.powerPerTick)) return;
        getProgressBar().setProgress(getProgressBar().getProgress() + 1);
        if (getProgressBar().getProgress() >= 100) {
            input.extractItem(0, 1, false);
            insert(output, result, false);
            essence.fill(experience, IFluidHandler.FluidAction.EXECUTE);
            getProgressBar().setProgress(0);
        }
        setChanged();
    }
}
