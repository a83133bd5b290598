// Stand-in for PneumaticCraft: Repressurized 8.2.23 me.desht.pneumaticcraft.common.block.ThermopneumaticProcessingPlantBlock: the plant's block, as the host places it.
package me.desht.pneumaticcraft.common.block;

import com.mojang.serialization.MapCodec;
import me.desht.pneumaticcraft.PneumaticCraftRepressurized;
import me.desht.pneumaticcraft.common.block.entity.processing.ThermoPlantBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ThermopneumaticProcessingPlantBlock extends BaseEntityBlock {
    public ThermopneumaticProcessingPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<ThermopneumaticProcessingPlantBlock> codec() {
        return simpleCodec(ThermopneumaticProcessingPlantBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ThermoPlantBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the plant here, while PneumaticCraft ticks its block entities on
        // the client as well.
        return level.isClientSide ? null : createTickerHelper(type, PneumaticCraftRepressurized.THERMO_PLANT_TILE, (world, pos, blockState, plant) -> plant.tick());
    }
}
