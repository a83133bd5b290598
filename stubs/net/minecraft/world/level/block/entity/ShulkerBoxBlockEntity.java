// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.SHULKER_BOX, pos, state);
    }

    protected ShulkerBoxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 27);
    }

    private static final int[] SLOTS = java.util.stream.IntStream.range(0, 27).toArray();

    @Override
    public int[] getSlotsForFace(Direction side) {
        return SLOTS;
    }

    /**
     * Refuses only shulker boxes, while Minecraft also refuses any item whose
     * canFitInsideContainerItems is false.
     */
    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return !(stack.getItem() instanceof net.minecraft.world.item.BlockItem item
            && item.getBlock() instanceof net.minecraft.world.level.block.ShulkerBoxBlock);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return true;
    }
}
