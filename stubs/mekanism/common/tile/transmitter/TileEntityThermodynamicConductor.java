// Stand-in for Mekanism 10.7.19 mekanism.common.tile.transmitter.TileEntityThermodynamicConductor: only the members this project calls.
package mekanism.common.tile.transmitter;

import mekanism.common.content.network.transmitter.ThermodynamicConductor;
import mekanism.common.tile.base.CapabilityTileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityThermodynamicConductor extends CapabilityTileEntity {
    private final ThermodynamicConductor transmitter;

    public TileEntityThermodynamicConductor(BlockEntityType<?> type, BlockPos pos, BlockState state, double heatCapacity) {
        super(type, pos, state);
        this.transmitter = new ThermodynamicConductor(heatCapacity, this::setChanged);
    }

    public ThermodynamicConductor getTransmitter() {
        return transmitter;
    }
}
