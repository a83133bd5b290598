// Stand-in for Mekanism 10.7.19 mekanism.common.tile.factory.TileEntityItemStackToItemStackFactory: only the members this project calls.
package mekanism.common.tile.factory;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.inventory.slot.FactoryInputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.recipe.MekanismRecipeType;
import mekanism.common.tier.FactoryTier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A smelting, enriching or crushing factory: each lane works on its own input like the single machine. */
public class TileEntityItemStackToItemStackFactory extends TileEntityFactory<ItemStackToItemStackRecipe> {
    public TileEntityItemStackToItemStackFactory(BlockEntityType<?> type, BlockPos pos, BlockState state, FactoryTier tier, FactoryType factoryType) {
        super(type, pos, state, tier, factoryType, switch (factoryType) {
            case SMELTING -> MekanismRecipeType.SMELTING.get();
            case ENRICHING -> MekanismRecipeType.ENRICHING.get();
            default -> MekanismRecipeType.CRUSHING.get();
        }, 1);
    }

    public ItemStackToItemStackRecipe findFirstRecipe(ItemStack stack) {
        return firstRecipe(recipe -> recipe.test(stack));
    }

    /**
     * Each lane runs a plain loop here, whereas Mekanism drives each process through a cached
     * recipe. A lane with no recipe resets its progress, but a lane that is blocked or short of
     * energy keeps its progress.
     */
    @Override
    public void tickServer() {
        for (int lane = 0; lane < progress.length; lane++) {
            FactoryInputInventorySlot input = inputSlots.get(lane);
            OutputInventorySlot output = outputSlots.get(lane);
            ItemStackToItemStackRecipe recipe = input.isEmpty() ? null : findFirstRecipe(input.getStack());
            if (recipe == null || !canFunction() || !output.insertItem(recipe.getOutput(input.getStack()), Action.SIMULATE, AutomationType.INTERNAL).isEmpty()) {
                if (recipe == null) progress[lane] = 0;
                continue;
            }
            if (getEnergyContainer().extract(getEnergyContainer().getEnergyPerTick(), true) < getEnergyContainer().getEnergyPerTick()) continue;
            getEnergyContainer().extract(getEnergyContainer().getEnergyPerTick(), false);
            if (++progress[lane] >= getTicksRequired()) {
                progress[lane] = 0;
                ItemStack result = recipe.getOutput(input.getStack());
                input.extractItem((int) recipe.getInput().getNeededAmount(input.getStack()), Action.EXECUTE, AutomationType.INTERNAL);
                output.insertItem(result, Action.EXECUTE, AutomationType.INTERNAL);
            }
            setChanged();
        }
    }
}
