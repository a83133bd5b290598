// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.block.BasicTileBlock: only the members this project calls.
package com.hrznstudio.titanium.block;

import com.hrznstudio.titanium.block.tile.MachineTile;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A machine block: it holds its machine tile, which works on the server's ticks. */
public class BasicTileBlock extends BaseEntityBlock {
    private final BlockEntityType.BlockEntitySupplier<? extends MachineTile> factory;

    public BasicTileBlock(BlockBehaviour.Properties properties, BlockEntityType.BlockEntitySupplier<? extends MachineTile> factory) {
        super(properties);
        this.factory = factory;
    }

    @Override
    protected MapCodec<BasicTileBlock> codec() {
        return simpleCodec(properties -> new BasicTileBlock(properties, factory));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : (tickLevel, pos, tickState, entity) -> MachineTile.tick((MachineTile) (BlockEntity) entity);
    }
}
