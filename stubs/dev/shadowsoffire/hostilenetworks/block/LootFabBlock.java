// Stand-in for Hostile Neural Networks 6.5.1 dev.shadowsoffire.hostilenetworks.block.LootFabBlock: only the members this project calls.
package dev.shadowsoffire.hostilenetworks.block;

import com.mojang.serialization.MapCodec;
import dev.shadowsoffire.hostilenetworks.tile.LootFabTileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class LootFabBlock extends BaseEntityBlock {
    public LootFabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<LootFabBlock> codec() {
        return simpleCodec(LootFabBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LootFabTileEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : (tickLevel, pos, tickState, entity) -> ((LootFabTileEntity) (BlockEntity) entity).serverTick();
    }
}
