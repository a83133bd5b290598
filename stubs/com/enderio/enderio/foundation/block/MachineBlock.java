// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.foundation.block.MachineBlock: only the members this project calls.
package com.enderio.enderio.foundation.block;

import com.enderio.enderio.EnderIO;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A machine block; using it with a capacitor puts the capacitor into the machine's capacitor slot, as its screen would. */
public class MachineBlock extends BaseEntityBlock {
    private final BlockEntityType.BlockEntitySupplier<? extends PoweredMachineBlockEntity> factory;

    public MachineBlock(BlockBehaviour.Properties properties, BlockEntityType.BlockEntitySupplier<? extends PoweredMachineBlockEntity> factory) {
        super(properties);
        this.factory = factory;
    }

    @Override
    protected MapCodec<MachineBlock> codec() {
        return simpleCodec(properties -> new MachineBlock(properties, factory));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : (tickLevel, pos, tickState, entity) -> ((PoweredMachineBlockEntity) (BlockEntity) entity).serverTick();
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        if (!stack.is(EnderIO.BASIC_CAPACITOR) || !(level.getBlockEntity(pos) instanceof PoweredMachineBlockEntity machine)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        }
        ItemStack rest = machine.getInventory().insertItem(PoweredMachineBlockEntity.CAPACITOR.getIndex(), stack.copyWithCount(1), false);
        if (rest.isEmpty()) stack.shrink(1);
        return ItemInteractionResult.SUCCESS;
    }
}
