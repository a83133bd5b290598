// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.machines.blockentities.SteamCraftingMachineBlockEntity: only the members this project calls.
package aztech.modern_industrialization.machines.blockentities;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.machines.components.CrafterComponent;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.util.Simulation;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A bronze or steel machine: 1 mB of steam in its first fluid input slot is 1 EU. */
public class SteamCraftingMachineBlockEntity extends AbstractCraftingMachineBlockEntity {
    public SteamCraftingMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, MachineRecipeType recipeType, long maxRecipeEu,
        CrafterComponent.Inventory inventory) {
        super(type, pos, state, recipeType, maxRecipeEu, inventory);
    }

    @Override
    public long consumeEu(long max, Simulation simulation) {
        ConfigurableFluidStack steam = crafterComponent.getInventory().fluidInputs().get(0);
        long used = Math.min(max, steam.getAmount());
        if (simulation.isActing()) steam.setAmount(steam.getAmount() - used);
        return used;
    }
}
