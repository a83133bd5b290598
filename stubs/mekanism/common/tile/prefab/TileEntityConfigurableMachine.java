// Stand-in for Mekanism 10.7.19 mekanism.common.tile.prefab.TileEntityConfigurableMachine: only the members this project calls.
package mekanism.common.tile.prefab;

import java.util.Set;
import mekanism.api.Upgrade;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.component.TileComponentConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TileEntityConfigurableMachine extends TileEntityMekanism {
    private final TileComponentConfig config;

    protected TileEntityConfigurableMachine(BlockEntityType<?> type, BlockPos pos, BlockState state, Set<Upgrade> upgrades, TransmissionType... types) {
        super(type, pos, state, upgrades);
        this.config = new TileComponentConfig(types);
    }

    public TileComponentConfig getConfig() {
        return config;
    }
}
