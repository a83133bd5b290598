// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.content.machines.sag_mill.SagMillBlockEntity: only the members this project calls.
package com.enderio.enderio.content.machines.sag_mill;

import com.enderio.enderio.EnderIO;
import com.enderio.enderio.api.components.GrindingBallData;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.inventory.MultiSlotAccess;
import com.enderio.enderio.foundation.inventory.SingleSlotAccess;
import com.enderio.enderio.init.EIORecipes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;

/** Capacitor in slot 0, the input in slot 1, a grinding ball in slot 2, outputs in slots 3-6. */
public class SagMillBlockEntity extends PoweredMachineBlockEntity {
    public static final SingleSlotAccess INPUT = new SingleSlotAccess(1);
    public static final SingleSlotAccess GRINDING_BALL = new SingleSlotAccess(2);
    public static final MultiSlotAccess OUTPUT = new MultiSlotAccess(3, 4);
    // The stand-in has no grinding ball items: the mill grinds without a ball.
    private final GrindingBallData grindingBallData = GrindingBallData.IDENTITY;

    public SagMillBlockEntity(BlockPos pos, BlockState state) {
        super(EnderIO.SAG_MILL, pos, state, 7);
    }

    public GrindingBallData getGrindingBallData() {
        return grindingBallData;
    }

    private SagMillingRecipe recipe() {
        SagMillingRecipe.Input input = new SagMillingRecipe.Input(getInventory().getStackInSlot(INPUT.getIndex()), grindingBallData);
        return getLevel().getRecipeManager().getRecipeFor(EIORecipes.SAG_MILLING.type().get(), input, getLevel())
            .map(RecipeHolder::value).orElse(null);
    }

    /** Puts the stack into the first output slot that takes all of it. */
    private boolean output(ItemStack stack, boolean simulate) {
        for (SingleSlotAccess slot : OUTPUT.getAccesses()) {
            if (getInventory().insertItem(slot.getIndex(), stack, true).isEmpty()) {
                if (!simulate) getInventory().insertItem(slot.getIndex(), stack.copy(), false);
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean canCraft() {
        SagMillingRecipe recipe = recipe();
        return recipe != null && recipe.outputs().stream().allMatch(output -> output(output.getItemStack(), true));
    }

    @Override
    protected void craft() {
        SagMillingRecipe recipe = recipe();
        getInventory().extractItem(INPUT.getIndex(), 1, false);
        for (SagMillingRecipe.OutputItem output : recipe.outputs()) {
            if (output.chance() >= 1F || getLevel().random.nextFloat() < output.chance()) output(output.getItemStack(), false);
        }
    }
}
