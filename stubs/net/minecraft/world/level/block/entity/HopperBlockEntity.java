// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.entity.HopperBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Extends BaseContainerBlockEntity directly; in Minecraft it extends
 * RandomizableContainerBlockEntity.
 */
public class HopperBlockEntity extends BaseContainerBlockEntity {
    public HopperBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.HOPPER, pos, state);
    }

    protected HopperBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 5);
    }
}
