// Stand-in for Mystical Agriculture 8.0.28 com.blakebr0.mysticalagriculture.tileentity.ReprocessorTileEntity: only the members this project calls.
package com.blakebr0.mysticalagriculture.tileentity;

import com.blakebr0.cucumber.tileentity.BaseInventoryTileEntity;
import com.blakebr0.mysticalagriculture.MysticalAgriculture;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.block.state.BlockState;

/** The seed reprocessor: a seed becomes its essence by the reprocessor recipes, in 200 ticks. */
public class ReprocessorTileEntity extends BaseInventoryTileEntity {
    public ReprocessorTileEntity(BlockPos pos, BlockState state) {
        super(MysticalAgriculture.REPROCESSOR_TILE, pos, state);
    }

    @Override
    protected ItemStack result(ItemStack input) {
        CraftingInput recipeInput = CraftingInput.of(1, 1, List.of(input.copyWithCount(1)));
        return level.getRecipeManager().getRecipeFor(MysticalAgriculture.REPROCESSOR_TYPE, recipeInput, level)
            .map(holder -> holder.value().assemble(recipeInput, level.registryAccess())).orElse(ItemStack.EMPTY);
    }

    @Override
    protected int operationTime(ItemStack input) {
        return 200;
    }
}
