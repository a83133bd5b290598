// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.entity.BrewingStandBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.BREWING_STAND, pos, state);
    }

    protected BrewingStandBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 5);
    }

    private static final int[] SLOTS_FOR_UP = {3};
    private static final int[] SLOTS_FOR_DOWN = {0, 1, 2, 3};
    private static final int[] SLOTS_FOR_SIDES = {0, 1, 2, 4};

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == 3) return level != null && level.potionBrewing().isIngredient(stack);
        if (slot == 4) return stack.getItem() == net.minecraft.world.item.Items.BLAZE_POWDER;
        // The bottle slots also take a bucket here, which Minecraft's brewing stand does not
        // allow.
        return getItem(slot).isEmpty() && (level == null || level.potionBrewing().isInput(stack)
            || stack.getItem() == net.minecraft.world.item.Items.BUCKET);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.UP ? SLOTS_FOR_UP : side == Direction.DOWN ? SLOTS_FOR_DOWN : SLOTS_FOR_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // A bucket may leave the ingredient slot here; Minecraft lets a glass bottle out instead.
        return slot != 3 || stack.getItem() == net.minecraft.world.item.Items.BUCKET;
    }
}
