// Stand-in for Mekanism 10.7.19 mekanism.common.tile.factory.TileEntityCombiningFactory: only the members this project calls.
package mekanism.common.tile.factory;

import mekanism.api.recipes.basic.BasicCombinerRecipe;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.recipe.MekanismRecipeType;
import mekanism.common.tier.FactoryTier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A combining factory with its shared extra input slot; a plain stand-in that no job runs. */
public class TileEntityCombiningFactory extends TileEntityFactory<BasicCombinerRecipe> {
    public TileEntityCombiningFactory(BlockEntityType<?> type, BlockPos pos, BlockState state, FactoryTier tier, FactoryType factoryType) {
        super(type, pos, state, tier, factoryType, MekanismRecipeType.COMBINING.get(), 1);
        // Any item fits, unlike Mekanism, where a combining recipe must use it.
        slot(new InputInventorySlot(stack -> true, this::setChanged));
    }

    public BasicCombinerRecipe findFirstRecipe(ItemStack stack, ItemStack extra) {
        return firstRecipe(recipe -> recipe.test(stack, extra));
    }
}
