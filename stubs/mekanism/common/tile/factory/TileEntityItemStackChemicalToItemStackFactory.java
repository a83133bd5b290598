// Stand-in for Mekanism 10.7.19 mekanism.common.tile.factory.TileEntityItemStackChemicalToItemStackFactory: only the members this project calls.
package mekanism.common.tile.factory;

import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalTank;
import mekanism.api.recipes.basic.BasicItemStackChemicalToItemStackRecipe;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.recipe.MekanismRecipeType;
import mekanism.common.tier.FactoryTier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A compressing, purifying, injecting or infusing factory; a plain stand-in that no job runs. */
public class TileEntityItemStackChemicalToItemStackFactory extends TileEntityFactory<BasicItemStackChemicalToItemStackRecipe> {
    public final IChemicalTank chemicalTank;

    public TileEntityItemStackChemicalToItemStackFactory(BlockEntityType<?> type, BlockPos pos, BlockState state, FactoryTier tier, FactoryType factoryType) {
        super(type, pos, state, tier, factoryType, switch (factoryType) {
            case PURIFYING -> MekanismRecipeType.PURIFYING.get();
            case INJECTING -> MekanismRecipeType.INJECTING.get();
            case INFUSING -> MekanismRecipeType.METALLURGIC_INFUSING.get();
            default -> MekanismRecipeType.COMPRESSING.get();
        }, 1);
        // This tank takes any chemical, whereas Mekanism's tank accepts only chemicals that some
        // recipe of the type uses. Capacity is 210 per process, so a basic factory holds 630.
        chemicalTank = new BasicChemicalTank(210L * tier.processes, chemical -> true, this::setChanged);
        chemicalTanks.add(chemicalTank);
    }

    public BasicItemStackChemicalToItemStackRecipe findFirstRecipe(ItemStack stack, ChemicalStack chemical) {
        return firstRecipe(recipe -> recipe.test(stack, chemical));
    }
}
