// Stand-in for Mekanism 10.7.19 mekanism.common.tile.prefab.TileEntityRecipeMachine: only the members this project calls.
package mekanism.common.tile.prefab;

import java.util.Set;
import java.util.function.Predicate;
import mekanism.api.Upgrade;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A machine of one recipe type; [current] is the recipe it is working on. */
public abstract class TileEntityRecipeMachine<R extends MekanismRecipe<RecipeInput>> extends TileEntityConfigurableMachine {
    private final MekanismRecipeType<RecipeInput, R, ?> recipeType;
    protected R current;

    protected TileEntityRecipeMachine(BlockEntityType<?> type, BlockPos pos, BlockState state, MekanismRecipeType<RecipeInput, R, ?> recipeType,
            Set<Upgrade> upgrades, TransmissionType... types) {
        super(type, pos, state, upgrades, types);
        this.recipeType = recipeType;
    }

    public MekanismRecipeType<RecipeInput, R, ?> getRecipeType() {
        return recipeType;
    }

    /**
     * Ignores cacheIndex and returns the stored current recipe, unlike Mekanism, which looks up
     * the recipe matching the machine's present inputs.
     */
    public R getRecipe(int cacheIndex) {
        return current;
    }

    protected R firstRecipe(Predicate<R> accepts) {
        return getLevel() == null ? null
            : recipeType.getRecipes(getLevel()).stream().map(RecipeHolder::value).filter(accepts).findFirst().orElse(null);
    }
}
