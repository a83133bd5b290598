// Stand-in for Mekanism 10.7.19 mekanism.common.tile.machine.TileEntityMetallurgicInfuser: only the members this project calls.
package mekanism.common.tile.machine;

import java.util.Set;
import mekanism.api.Upgrade;
import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalTank;
import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.*;
import mekanism.api.recipes.basic.*;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.capabilities.fluid.BasicFluidTank;
import mekanism.common.config.MekanismConfig;
import mekanism.common.inventory.slot.*;
import mekanism.common.inventory.slot.chemical.ChemicalInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.recipe.MekanismRecipeType;
import mekanism.common.tile.prefab.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

/** The metallurgic infuser; a plain stand-in that no job runs. */
public class TileEntityMetallurgicInfuser extends TileEntityProgressMachine<BasicItemStackChemicalToItemStackRecipe> {
    public final IChemicalTank infusionTank;
    private final MachineEnergyContainer<TileEntityMetallurgicInfuser> energyContainer;

    public TileEntityMetallurgicInfuser(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, MekanismRecipeType.METALLURGIC_INFUSING.get(), 200, Set.of(Upgrade.SPEED, Upgrade.ENERGY), TransmissionType.ITEM, TransmissionType.CHEMICAL);
        // Only an input and an output slot here, and the input takes any stack; Mekanism's infuser
        // also has a slot for infusion items, and its input only takes stacks a recipe can use.
        slot(new InputInventorySlot(stack -> true, this::setChanged));
        slot(new OutputInventorySlot(this::setChanged));
        infusionTank = new BasicChemicalTank(1000, chemical -> true, this::setChanged);
        chemicalTanks.add(infusionTank);
        energyContainer = new MachineEnergyContainer<>(MekanismConfig.usage.metallurgicInfuser.get() * 400, MekanismConfig.usage.metallurgicInfuser.get());
        energyContainers.add(energyContainer);
    }

    public MachineEnergyContainer<TileEntityMetallurgicInfuser> getEnergyContainer() {
        return energyContainer;
    }

    public BasicItemStackChemicalToItemStackRecipe findFirstRecipe(ItemStack stack, ChemicalStack chemical) {
        return firstRecipe(recipe -> recipe.test(stack, chemical));
    }
}
