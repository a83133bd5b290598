// Stand-in for Mekanism 10.7.19 mekanism.common.tile.TileEntityBin: only the members this project calls.
package mekanism.common.tile;

import java.util.Set;
import mekanism.common.tier.BinTier;
import mekanism.common.tile.base.TileEntityMekanism;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A bin; a plain stand-in that no job places. */
public class TileEntityBin extends TileEntityMekanism {
    private final BinTier tier;

    public TileEntityBin(BlockEntityType<?> type, BlockPos pos, BlockState state, BinTier tier) {
        super(type, pos, state, Set.of());
        this.tier = tier;
    }

    public BinTier getTier() {
        return tier;
    }
}
