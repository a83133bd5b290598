// Stand-in for Mekanism 10.7.19 mekanism.common.tile.prefab.TileEntityProgressMachine: only the members this project calls.
package mekanism.common.tile.prefab;

import java.util.Set;
import mekanism.api.Upgrade;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A machine that works on a recipe over [ticksRequired] ticks, using its energy per tick while it can; progress
 * restarts when the recipe no longer matches its inputs.
 */
public abstract class TileEntityProgressMachine<R extends MekanismRecipe<RecipeInput>> extends TileEntityRecipeMachine<R> {
    private final int ticksRequired;
    private int operatingTicks;

    protected TileEntityProgressMachine(BlockEntityType<?> type, BlockPos pos, BlockState state, MekanismRecipeType<RecipeInput, R, ?> recipeType,
            int ticksRequired, Set<Upgrade> upgrades, TransmissionType... types) {
        super(type, pos, state, recipeType, upgrades, types);
        this.ticksRequired = ticksRequired;
    }

    public int getOperatingTicks() {
        return operatingTicks;
    }

    public int getTicksRequired() {
        return ticksRequired;
    }

    /** The recipe the current inputs match, or null. */
    protected R findRecipe() {
        return null;
    }

    /** Whether the outputs of one operation fit. */
    protected boolean canOutput(R recipe) {
        return false;
    }

    /** Uses the inputs of one operation and adds its outputs. */
    protected void process(R recipe) {
    }

    @Override
    public void tickServer() {
        R recipe = findRecipe();
        if (recipe != current) operatingTicks = 0;
        current = recipe;
        MachineEnergyContainer<?> energy = energyContainers.get(0);
        if (recipe == null || !canFunction() || !canOutput(recipe) || energy.getEnergy() < energy.getEnergyPerTick()) return;
        energy.extract(energy.getEnergyPerTick(), false);
        if (++operatingTicks >= ticksRequired) {
            operatingTicks = 0;
            process(recipe);
        }
        setChanged();
    }
}
