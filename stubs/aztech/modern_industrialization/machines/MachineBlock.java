// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.machines.MachineBlock: a machine's block, as the host places it.
package aztech.modern_industrialization.machines;

import aztech.modern_industrialization.machines.blockentities.AbstractCraftingMachineBlockEntity;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class MachineBlock extends BaseEntityBlock {
    private final BlockEntityType.BlockEntitySupplier<? extends AbstractCraftingMachineBlockEntity> machine;

    public MachineBlock(BlockBehaviour.Properties properties, BlockEntityType.BlockEntitySupplier<? extends AbstractCraftingMachineBlockEntity> machine) {
        super(properties);
        this.machine = machine;
    }

    @Override
    protected MapCodec<MachineBlock> codec() {
        return simpleCodec(properties -> new MachineBlock(properties, machine));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return machine.create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : (world, pos, blockState, entity) -> {
            if (entity instanceof AbstractCraftingMachineBlockEntity crafting) crafting.tick();
        };
    }
}
