// Stand-in for Mekanism 10.7.19 mekanism.common.block.prefab.BlockTile: only the members this project calls.
package mekanism.common.block.prefab;

import java.util.function.Supplier;
import com.mojang.serialization.MapCodec;
import mekanism.api.security.SecurityMode;
import mekanism.common.registries.MekanismBlocks;
import mekanism.common.tile.base.TileEntityMekanism;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A Mekanism block with its block entity: the entity ticks on the server and takes the item's security mode when placed. */
public class BlockTile extends BaseEntityBlock {
    private final Supplier<? extends BlockEntityType<?>> type;

    public BlockTile(Properties properties, Supplier<? extends BlockEntityType<?>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(properties -> new BlockTile(properties, type));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // This stub gives the client no ticker, while Mekanism's block also ticks its entity on
        // the client.
        return level.isClientSide ? null : (tickLevel, pos, tickState, entity) -> {
            if (entity instanceof TileEntityMekanism tile) tile.tickServer();
        };
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        SecurityMode security = stack.get(MekanismBlocks.SECURITY);
        if (security != null && level.getBlockEntity(pos) instanceof TileEntityMekanism tile) tile.setSecurityMode(security);
    }
}
