// Stand-in for Mekanism 10.7.19 mekanism.common.item.block.machine.ItemBlockFactory: only the members this project calls.
package mekanism.common.item.block.machine;

import mekanism.common.tier.FactoryTier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class ItemBlockFactory extends BlockItem {
    private final FactoryTier tier;

    public ItemBlockFactory(Block block, Properties properties, FactoryTier tier) {
        super(block, properties);
        this.tier = tier;
    }

    public FactoryTier getTier() {
        return tier;
    }
}
