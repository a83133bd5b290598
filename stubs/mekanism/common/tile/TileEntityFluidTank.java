// Stand-in for Mekanism 10.7.19 mekanism.common.tile.TileEntityFluidTank: only the members this project calls.
package mekanism.common.tile;

import java.util.Set;
import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.common.capabilities.fluid.BasicFluidTank;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tier.FluidTankTier;
import mekanism.common.tile.prefab.TileEntityConfigurableMachine;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid tank of a tier: one fluid up to the tier's storage. */
public class TileEntityFluidTank extends TileEntityConfigurableMachine {
    private final FluidTankTier tier;
    public final IExtendedFluidTank fluidTank;

    public TileEntityFluidTank(BlockEntityType<?> type, BlockPos pos, BlockState state, FluidTankTier tier) {
        super(type, pos, state, Set.of(), TransmissionType.ITEM, TransmissionType.FLUID);
        this.tier = tier;
        this.fluidTank = new BasicFluidTank(tier.storage, this::setChanged);
        fluidTanks.add(fluidTank);
    }

    public FluidTankTier getTier() {
        return tier;
    }
}
