// Stand-in for Mekanism 10.7.19 mekanism.common.tile.prefab.TileEntityAdvancedElectricMachine: only the members this project calls.
package mekanism.common.tile.prefab;

import java.util.Set;
import java.util.function.Supplier;
import mekanism.api.Upgrade;
import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalTank;
import mekanism.api.recipes.basic.BasicItemStackChemicalToItemStackRecipe;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An item-and-chemical-to-item machine; a plain stand-in that no job runs. */
public abstract class TileEntityAdvancedElectricMachine extends TileEntityProgressMachine<BasicItemStackChemicalToItemStackRecipe> {
    public final IChemicalTank chemicalTank;
    private final MachineEnergyContainer<TileEntityAdvancedElectricMachine> energyContainer;

    protected TileEntityAdvancedElectricMachine(BlockEntityType<?> type, BlockPos pos, BlockState state,
            MekanismRecipeType<RecipeInput, BasicItemStackChemicalToItemStackRecipe, ?> recipeType, Supplier<Long> usage) {
        super(type, pos, state, recipeType, 200, Set.of(Upgrade.SPEED, Upgrade.ENERGY, Upgrade.CHEMICAL), TransmissionType.ITEM, TransmissionType.CHEMICAL);
        // This stub overrides none of findRecipe, canOutput or process, so it never runs an
        // operation; its slot and tank take any item or chemical, while Mekanism's take only what
        // some recipe uses.
        slot(new InputInventorySlot(stack -> true, this::setChanged));
        slot(new OutputInventorySlot(this::setChanged));
        chemicalTank = new BasicChemicalTank(210, chemical -> true, this::setChanged);
        chemicalTanks.add(chemicalTank);
        energyContainer = new MachineEnergyContainer<>(usage.get() * 400, usage.get());
        energyContainers.add(energyContainer);
    }

    public MachineEnergyContainer<TileEntityAdvancedElectricMachine> getEnergyContainer() {
        return energyContainer;
    }

    public BasicItemStackChemicalToItemStackRecipe findFirstRecipe(ItemStack stack, ChemicalStack chemical) {
        return firstRecipe(recipe -> recipe.test(stack, chemical));
    }
}
