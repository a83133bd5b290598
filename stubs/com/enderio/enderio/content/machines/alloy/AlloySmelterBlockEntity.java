// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.content.machines.alloy.AlloySmelterBlockEntity: only the members this project calls.
package com.enderio.enderio.content.machines.alloy;

import com.enderio.enderio.EnderIO;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.inventory.MultiSlotAccess;
import com.enderio.enderio.foundation.inventory.SingleSlotAccess;
import com.enderio.enderio.init.EIORecipes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** Capacitor in slot 0, inputs in slots 1-3, the output in slot 4. */
public class AlloySmelterBlockEntity extends PoweredMachineBlockEntity {
    public static final MultiSlotAccess INPUTS = new MultiSlotAccess(1, 3);
    public static final SingleSlotAccess OUTPUT = new SingleSlotAccess(4);
    /**
     * Fixed at ALL with no way to change it, whereas in Ender IO the player switches the smelter's
     * mode from its screen.
     */
    private final AlloySmelterMode mode = AlloySmelterMode.ALL;

    public AlloySmelterBlockEntity(BlockPos pos, BlockState state) {
        super(EnderIO.ALLOY_SMELTER, pos, state, 5);
    }

    public AlloySmelterMode getMode() {
        return mode;
    }

    private AlloySmeltingRecipe recipe() {
        AlloySmeltingRecipe.Input input = new AlloySmeltingRecipe.Input(
            INPUTS.getAccesses().stream().map(slot -> getInventory().getStackInSlot(slot.getIndex())).toList(), 1);
        return getLevel().getRecipeManager().getRecipeFor(EIORecipes.ALLOY_SMELTING.type().get(), input, getLevel())
            .map(RecipeHolder::value).filter(recipe -> recipe.isSmelting() || mode.canAlloy()).orElse(null);
    }

    @Override
    protected boolean canCraft() {
        AlloySmeltingRecipe recipe = recipe();
        return recipe != null && getInventory().insertItem(OUTPUT.getIndex(), recipe.output(), true).isEmpty();
    }

    @Override
    protected void craft() {
        AlloySmeltingRecipe recipe = recipe();
        for (SizedIngredient ingredient : recipe.inputs()) {
            INPUTS.getAccesses().stream().filter(slot -> ingredient.test(getInventory().getStackInSlot(slot.getIndex()))).findFirst()
                .ifPresent(slot -> getInventory().extractItem(slot.getIndex(), ingredient.count(), false));
        }
        getInventory().insertItem(OUTPUT.getIndex(), recipe.output().copy(), false);
    }
}
