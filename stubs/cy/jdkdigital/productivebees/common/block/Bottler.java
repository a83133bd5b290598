// Stand-in for Productive Bees 1.21.1-13.13.5 cy.jdkdigital.productivebees.common.block.Bottler: the bottler's block, as the host places it.
package cy.jdkdigital.productivebees.common.block;

import com.mojang.serialization.MapCodec;
import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.common.block.entity.BottlerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Bottler extends BaseEntityBlock {
    public Bottler(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<Bottler> codec() {
        return simpleCodec(Bottler::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BottlerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : createTickerHelper(type, ProductiveBees.BOTTLER_TILE, (world, pos, blockState, bottler) -> bottler.tick());
    }
}
