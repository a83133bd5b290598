// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.entity.SmokerBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class SmokerBlockEntity extends AbstractFurnaceBlockEntity {
    public SmokerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SMOKER, pos, state, RecipeType.SMOKING);
    }

    @Override
    protected int getBurnDuration(net.minecraft.world.item.ItemStack fuel) {
        return super.getBurnDuration(fuel) / 2;
    }
}
