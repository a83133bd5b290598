// Stand-in for PneumaticCraft: Repressurized 8.2.23 me.desht.pneumaticcraft.common.block.entity.processing.ThermoPlantBlockEntity: only the members this project calls.
package me.desht.pneumaticcraft.common.block.entity.processing;

import java.util.HashMap;
import java.util.Map;
import me.desht.pneumaticcraft.PneumaticCraftRepressurized;
import me.desht.pneumaticcraft.api.upgrade.PNCUpgrade;
import me.desht.pneumaticcraft.common.block.entity.RedstoneController;
import me.desht.pneumaticcraft.common.recipes.machine.ThermoPlantRecipeImpl;
import me.desht.pneumaticcraft.common.registry.ModRecipeTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The thermopneumatic processing plant: while a recipe matches its input slot and input tank, at the recipe's pressure and with
 * room for the output, [craftingPercentage] grows by the recipe's speed / 60 a tick; at 1 the inputs become the output.
 */
public class ThermoPlantBlockEntity extends BlockEntity {
    public enum TPProblem { OK, TOO_HOT, TOO_COLD }

    private final ItemStackHandler inputItemHandler = new ItemStackHandler(1);
    private final ItemStackHandler outputInventory = new ItemStackHandler(1);
    private final FluidTank inputTank = new FluidTank(10_000);
    private final FluidTank outputTank = new FluidTank(10_000);
    private final RedstoneController rsController = new RedstoneController(this);
    /**
     * Nothing fills this map in this stub, so every upgrade count is 0.
     */
    private final Map<PNCUpgrade, Integer> upgrades = new HashMap<>();
    /**
     * Fixed at OK in this stub, while PneumaticCraft sets the problem from the plant's
     * temperature.
     */
    private final TPProblem problem = TPProblem.OK;
    private float craftingPercentage;
    private float minWorkingPressure;
    /**
     * Nothing here raises this from 0, so a recipe that needs pressure above 0 never makes
     * progress, while PneumaticCraft reads the pressure from the plant's air handler.
     */
    private float pressure;

    public ThermoPlantBlockEntity(BlockPos pos, BlockState state) {
        super(PneumaticCraftRepressurized.THERMO_PLANT_TILE, pos, state);
    }

    public ItemStackHandler getInputItemHandler() {
        return inputItemHandler;
    }

    public ItemStackHandler getOutputInventory() {
        return outputInventory;
    }

    public FluidTank getInputTank() {
        return inputTank;
    }

    public FluidTank getOutputTank() {
        return outputTank;
    }

    public RedstoneController getRsController() {
        return rsController;
    }

    public int getUpgrades(PNCUpgrade upgrade) {
        return upgrades.getOrDefault(upgrade, 0);
    }

    public TPProblem getProblem() {
        return problem;
    }

    public float getCraftingPercentage() {
        return craftingPercentage;
    }

    public float getMinWorkingPressure() {
        return minWorkingPressure;
    }

    public float getPressure() {
        return pressure;
    }

    public void tick() {
        ItemStack item = inputItemHandler.getStackInSlot(0);
        ThermoPlantRecipeImpl recipe = ModRecipeTypes.getRecipes(level, ModRecipeTypes.THERMO_PLANT).stream()
            .map(holder -> holder.value()).filter(candidate -> candidate.matches(inputTank.getFluid(), item)).findFirst().orElse(null);
        minWorkingPressure = recipe == null ? 0F : recipe.getRequiredPressure();
        if (recipe == null || !outputInventory.insertItem(0, recipe.getOutputItem(), true).isEmpty()) {
            craftingPercentage = 0F;
            return;
        }
        if (!rsController.shouldRun() || minWorkingPressure > 0 && pressure < minWorkingPressure) return;
        // Temperature and speed upgrades play no part in this stub, while PneumaticCraft uses
        // both.
        craftingPercentage += recipe.getRecipeSpeed() / 60F;
        if (craftingPercentage >= 1F) {
            craftingPercentage = 0F;
            recipe.getInputItem().ifPresent(ingredient -> inputItemHandler.extractItem(0, 1, false));
            recipe.getInputFluid().ifPresent(fluid -> inputTank.drain(fluid.amount(), IFluidHandler.FluidAction.EXECUTE));
            outputInventory.insertItem(0, recipe.getOutputItem().copy(), false);
        }
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (!inputItemHandler.getStackInSlot(0).isEmpty()) tag.put("Input", inputItemHandler.getStackInSlot(0).save(registries));
        if (!outputInventory.getStackInSlot(0).isEmpty()) tag.put("Output", outputInventory.getStackInSlot(0).save(registries));
        if (!inputTank.isEmpty()) {
            tag.putString("InputFluid", BuiltInRegistries.FLUID.getKey(inputTank.getFluid().getFluid()).toString());
            tag.putInt("InputAmount", inputTank.getFluidAmount());
        }
        tag.putFloat("Progress", craftingPercentage);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        inputItemHandler.setStackInSlot(0, ItemStack.parseOptional(registries, tag.getCompound("Input")));
        outputInventory.setStackInSlot(0, ItemStack.parseOptional(registries, tag.getCompound("Output")));
        if (tag.contains("InputFluid")) {
            inputTank.setFluid(new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("InputFluid"))), tag.getInt("InputAmount")));
        }
        craftingPercentage = tag.getFloat("Progress");
    }
}
