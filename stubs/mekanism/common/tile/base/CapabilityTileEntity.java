// Stand-in for Mekanism 10.7.19 mekanism.common.tile.base.CapabilityTileEntity: only the members this project calls.
package mekanism.common.tile.base;

import java.util.EnumMap;
import java.util.Map;
import mekanism.common.capabilities.proxy.ProxyItemHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.items.IItemHandler;

/** A block entity that keeps one item handler proxy per side (and one for no side), as Mekanism caches them. */
public abstract class CapabilityTileEntity extends BlockEntity {
    public static final ICapabilityProvider<CapabilityTileEntity, Direction, IItemHandler> ITEM_HANDLER_PROVIDER = CapabilityTileEntity::itemHandler;

    private final Map<Direction, IItemHandler> sided = new EnumMap<>(Direction.class);
    private IItemHandler unsided;

    protected CapabilityTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    private IItemHandler itemHandler(Direction side) {
        if (!(this instanceof TileEntityMekanism tile) || tile.getInventorySlots(null).isEmpty()) return null;
        if (side == null) return unsided == null ? unsided = new ProxyItemHandler(tile) : unsided;
        return sided.computeIfAbsent(side, s -> new ProxyItemHandler(tile));
    }
}
