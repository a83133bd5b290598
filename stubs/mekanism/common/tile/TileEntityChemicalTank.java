// Stand-in for Mekanism 10.7.19 mekanism.common.tile.TileEntityChemicalTank: only the members this project calls.
package mekanism.common.tile;

import java.util.Set;
import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.IChemicalTank;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tier.ChemicalTankTier;
import mekanism.common.tile.prefab.TileEntityConfigurableMachine;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A chemical tank of a tier: one chemical up to the tier's storage. */
public class TileEntityChemicalTank extends TileEntityConfigurableMachine {
    private final ChemicalTankTier tier;
    public final IChemicalTank chemicalTank;
    public GasMode dumping = GasMode.IDLE;

    public TileEntityChemicalTank(BlockEntityType<?> type, BlockPos pos, BlockState state, ChemicalTankTier tier) {
        super(type, pos, state, Set.of(), TransmissionType.ITEM, TransmissionType.CHEMICAL);
        this.tier = tier;
        // Any chemical is accepted up to the tier's storage, and nothing here sets the creative
        // tier apart; in Mekanism a creative tank is not emptied by use.
        this.chemicalTank = new BasicChemicalTank(tier.storage, chemical -> true, this::setChanged);
        chemicalTanks.add(chemicalTank);
    }

    public ChemicalTankTier getTier() {
        return tier;
    }

    public enum GasMode {
        IDLE,
        DUMPING_EXCESS,
        DUMPING
    }
}
