// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.common.block.ImbuementBlock: the imbuement chamber's block, as the host places it.
package com.hollingsworth.arsnouveau.common.block;

import com.hollingsworth.arsnouveau.ArsNouveau;
import com.hollingsworth.arsnouveau.common.block.tile.ImbuementTile;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Ars Nouveau's chamber, this block has no use handler, so a player's hand puts no item in.
 */
public class ImbuementBlock extends BaseEntityBlock {
    public ImbuementBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<ImbuementBlock> codec() {
        return simpleCodec(ImbuementBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ImbuementTile(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : createTickerHelper(type, ArsNouveau.IMBUEMENT_TILE, (world, pos, blockState, tile) -> tile.tick());
    }
}
