// Stand-in for Mekanism 10.7.19 mekanism.common.tile.factory.TileEntitySawingFactory: only the members this project calls.
package mekanism.common.tile.factory;

import mekanism.api.recipes.basic.BasicSawmillRecipe;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.recipe.MekanismRecipeType;
import mekanism.common.tier.FactoryTier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A sawing factory, a main and a secondary output slot a lane; a plain stand-in that no job runs. */
public class TileEntitySawingFactory extends TileEntityFactory<BasicSawmillRecipe> {
    public TileEntitySawingFactory(BlockEntityType<?> type, BlockPos pos, BlockState state, FactoryTier tier, FactoryType factoryType) {
        super(type, pos, state, tier, factoryType, MekanismRecipeType.SAWING.get(), 2);
    }

    public BasicSawmillRecipe findFirstRecipe(ItemStack stack) {
        return firstRecipe(recipe -> recipe.test(stack));
    }
}
