// Stand-in for Mystical Agriculture 8.0.28 com.blakebr0.mysticalagriculture.tileentity.EssenceFurnaceTileEntity: only the members this project calls.
package com.blakebr0.mysticalagriculture.tileentity;

import com.blakebr0.cucumber.tileentity.BaseInventoryTileEntity;
import com.blakebr0.mysticalagriculture.MysticalAgriculture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.state.BlockState;

/** The essence furnace: smelts by the smelting recipes, in each recipe's cooking time, on FE. */
public class EssenceFurnaceTileEntity extends BaseInventoryTileEntity {
    public EssenceFurnaceTileEntity(BlockPos pos, BlockState state) {
        super(MysticalAgriculture.FURNACE_TILE, pos, state);
    }

    @Override
    protected ItemStack result(ItemStack input) {
        return level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input), level)
            .map(holder -> holder.value().assemble(new SingleRecipeInput(input), level.registryAccess())).orElse(ItemStack.EMPTY);
    }

    @Override
    protected int operationTime(ItemStack input) {
        return level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input), level)
            .map(holder -> holder.value().getCookingTime()).orElse(200);
    }
}
