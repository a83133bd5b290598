// Stand-in for Cucumber (Mystical Agriculture 8.0.28's library) com.blakebr0.cucumber.block.BaseTileEntityBlock: a machine's block, as the host places it.
package com.blakebr0.cucumber.block;

import com.blakebr0.cucumber.tileentity.BaseInventoryTileEntity;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class BaseTileEntityBlock extends BaseEntityBlock {
    private final BlockEntityType.BlockEntitySupplier<? extends BaseInventoryTileEntity> tile;

    public BaseTileEntityBlock(BlockBehaviour.Properties properties, BlockEntityType.BlockEntitySupplier<? extends BaseInventoryTileEntity> tile) {
        super(properties);
        this.tile = tile;
    }

    @Override
    protected MapCodec<BaseTileEntityBlock> codec() {
        return simpleCodec(properties -> new BaseTileEntityBlock(properties, tile));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return tile.create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : (world, pos, blockState, entity) -> {
            if (entity instanceof BaseInventoryTileEntity machine) machine.tick();
        };
    }
}
