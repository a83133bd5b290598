// Stand-in for Mekanism 10.7.19 mekanism.api.security.IBlockSecurityUtils: only the members this project calls.
package mekanism.api.security;

import mekanism.common.tile.base.TileEntityMekanism;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface IBlockSecurityUtils {
    /**
     * This stub ignores level and pos and reads the mode only from a TileEntityMekanism; Mekanism
     * itself looks up the block's security capability.
     */
    IBlockSecurityUtils INSTANCE = (level, pos, entity) -> entity instanceof TileEntityMekanism tile ? tile.getSecurityMode() : SecurityMode.PUBLIC;

    SecurityMode getSecurityMode(Level level, BlockPos pos, BlockEntity entity);
}
