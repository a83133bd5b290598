// Stand-in for Mekanism 10.7.19 mekanism.common.tile.prefab.TileEntityElectricMachine: only the members this project calls.
package mekanism.common.tile.prefab;

import java.util.Set;
import java.util.function.Supplier;
import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.Upgrade;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An item-to-item machine: one input slot, one output slot, 200 ticks an operation. */
public abstract class TileEntityElectricMachine extends TileEntityProgressMachine<ItemStackToItemStackRecipe> {
    private final InputInventorySlot inputSlot;
    private final OutputInventorySlot outputSlot;
    private final MachineEnergyContainer<TileEntityElectricMachine> energyContainer;

    protected TileEntityElectricMachine(BlockEntityType<?> type, BlockPos pos, BlockState state,
            MekanismRecipeType<RecipeInput, ItemStackToItemStackRecipe, ?> recipeType, Supplier<Long> usage) {
        super(type, pos, state, recipeType, 200, Set.of(Upgrade.SPEED, Upgrade.ENERGY, Upgrade.MUFFLING), TransmissionType.ITEM, TransmissionType.ENERGY);
        // The input slot here accepts any stack, while Mekanism's input slot only takes items that
        // some recipe of this machine's type can use.
        inputSlot = slot(new InputInventorySlot(stack -> true, this::setChanged));
        outputSlot = slot(new OutputInventorySlot(this::setChanged));
        energyContainer = new MachineEnergyContainer<>(usage.get() * 400, usage.get());
        energyContainers.add(energyContainer);
    }

    public MachineEnergyContainer<TileEntityElectricMachine> getEnergyContainer() {
        return energyContainer;
    }

    public ItemStackToItemStackRecipe findFirstRecipe(ItemStack stack) {
        return firstRecipe(recipe -> recipe.test(stack));
    }

    @Override
    protected ItemStackToItemStackRecipe findRecipe() {
        return inputSlot.isEmpty() ? null : findFirstRecipe(inputSlot.getStack());
    }

    @Override
    protected boolean canOutput(ItemStackToItemStackRecipe recipe) {
        return outputSlot.insertItem(recipe.getOutput(inputSlot.getStack()), Action.SIMULATE, AutomationType.INTERNAL).isEmpty();
    }

    @Override
    protected void process(ItemStackToItemStackRecipe recipe) {
        ItemStack output = recipe.getOutput(inputSlot.getStack());
        inputSlot.extractItem((int) recipe.getInput().getNeededAmount(inputSlot.getStack()), Action.EXECUTE, AutomationType.INTERNAL);
        outputSlot.insertItem(output, Action.EXECUTE, AutomationType.INTERNAL);
    }
}
