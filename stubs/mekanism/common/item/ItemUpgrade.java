// Stand-in for Mekanism 10.7.19 mekanism.common.item.ItemUpgrade: only the members this project calls.
package mekanism.common.item;

import mekanism.api.Upgrade;
import mekanism.common.tile.base.TileEntityMekanism;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** An upgrade: used on a machine while sneaking, it goes into the machine up to the upgrade's maximum. */
public class ItemUpgrade extends Item {
    private final Upgrade upgrade;

    public ItemUpgrade(Upgrade upgrade, Properties properties) {
        super(properties);
        this.upgrade = upgrade;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getPlayer() == null || !context.getPlayer().isShiftKeyDown()
            || !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof TileEntityMekanism tile)) return InteractionResult.PASS;
        int added = tile.getComponent().addUpgrades(upgrade, context.getItemInHand().getCount());
        if (added == 0) return InteractionResult.FAIL;
        context.getItemInHand().shrink(added);
        tile.setChanged();
        return InteractionResult.SUCCESS;
    }
}
