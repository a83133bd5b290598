// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BLAST_FURNACE, pos, state, RecipeType.BLASTING);
    }

    @Override
    protected int getBurnDuration(net.minecraft.world.item.ItemStack fuel) {
        return super.getBurnDuration(fuel) / 2;
    }
}
