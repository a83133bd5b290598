// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Input slot 0, fuel slot 1, result slot 2; burns fuel and cooks the input by its recipe as vanilla does. */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    private static final int[] SLOTS_FOR_UP = {0};
    private static final int[] SLOTS_FOR_DOWN = {2, 1};
    private static final int[] SLOTS_FOR_SIDES = {1};
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;
    int litTime;
    int litDuration;
    int cookingProgress;
    int cookingTotalTime;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                         RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state, 3);
        this.recipeType = recipeType;
    }

    private boolean isLit() {
        return litTime > 0;
    }

    protected int getBurnDuration(ItemStack fuel) {
        return fuel.isEmpty() ? 0 : fuel.getBurnTime(recipeType);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        litTime = tag.getInt("BurnTime");
        cookingProgress = tag.getInt("CookTime");
        cookingTotalTime = tag.getInt("CookTimeTotal");
        litDuration = getBurnDuration(items.get(1));
    }

    /**
     * Saves no "RecipesUsed" list, unlike Minecraft's furnace, so no smelting experience is kept.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("BurnTime", litTime);
        tag.putInt("CookTime", cookingProgress);
        tag.putInt("CookTimeTotal", cookingTotalTime);
    }

    @SuppressWarnings("unchecked")
    private RecipeHolder<? extends AbstractCookingRecipe> recipe(Level level) {
        ItemStack input = items.get(0);
        if (input.isEmpty()) return null;
        return level.getRecipeManager().getRecipeFor((RecipeType<AbstractCookingRecipe>) recipeType, new SingleRecipeInput(input), level).orElse(null);
    }

    private boolean canBurn(Level level, RecipeHolder<? extends AbstractCookingRecipe> recipe) {
        if (items.get(0).isEmpty() || recipe == null) return false;
        ItemStack result = recipe.value().assemble(new SingleRecipeInput(items.get(0)), level.registryAccess());
        if (result.isEmpty()) return false;
        ItemStack output = items.get(2);
        if (output.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(output, result)) return false;
        return output.getCount() + result.getCount() <= Math.min(getMaxStackSize(), output.getMaxStackSize());
    }

    /**
     * Leaves the fuel slot alone and records no used recipe; Minecraft's furnace also turns a
     * bucket in the fuel slot into a water bucket after smelting a wet sponge.
     */
    private void burn(Level level, RecipeHolder<? extends AbstractCookingRecipe> recipe) {
        ItemStack input = items.get(0);
        ItemStack result = recipe.value().assemble(new SingleRecipeInput(input), level.registryAccess());
        ItemStack output = items.get(2);
        if (output.isEmpty()) items.set(2, result.copy());
        else output.grow(result.getCount());
        input.shrink(1);
        if (input.isEmpty()) items.set(0, ItemStack.EMPTY);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;
        if (furnace.isLit()) furnace.litTime--;
        ItemStack fuel = furnace.items.get(1);
        boolean hasInput = !furnace.items.get(0).isEmpty();
        if (furnace.isLit() || !fuel.isEmpty() && hasInput) {
            RecipeHolder<? extends AbstractCookingRecipe> recipe = furnace.recipe(level);
            if (!furnace.isLit() && furnace.canBurn(level, recipe)) {
                furnace.litTime = furnace.getBurnDuration(fuel);
                furnace.litDuration = furnace.litTime;
                if (furnace.isLit()) {
                    changed = true;
                    if (fuel.hasCraftingRemainingItem()) {
                        furnace.items.set(1, fuel.getCraftingRemainingItem());
                    } else {
                        fuel.shrink(1);
                        if (fuel.isEmpty()) furnace.items.set(1, ItemStack.EMPTY);
                    }
                }
            }
            if (furnace.isLit() && furnace.canBurn(level, recipe)) {
                if (furnace.cookingTotalTime <= 0) furnace.cookingTotalTime = recipe.value().getCookingTime();
                furnace.cookingProgress++;
                if (furnace.cookingProgress >= furnace.cookingTotalTime) {
                    furnace.cookingProgress = 0;
                    furnace.burn(level, recipe);
                    RecipeHolder<? extends AbstractCookingRecipe> next = furnace.recipe(level);
                    furnace.cookingTotalTime = next == null ? 200 : next.value().getCookingTime();
                }
                changed = true;
            } else {
                furnace.cookingProgress = 0;
            }
        } else if (!furnace.isLit() && furnace.cookingProgress > 0) {
            furnace.cookingProgress = Math.max(0, Math.min(furnace.cookingProgress - 2, furnace.cookingTotalTime));
        }
        if (wasLit != furnace.isLit()) {
            changed = true;
            level.setBlock(pos, state.setValue(AbstractFurnaceBlock.LIT, furnace.isLit()), Block.UPDATE_ALL);
        }
        if (changed) furnace.setChanged();
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack before = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameComponents(before, stack);
        super.setItem(slot, stack);
        if (slot == 0 && !same && level != null) {
            RecipeHolder<? extends AbstractCookingRecipe> recipe = recipe(level);
            cookingTotalTime = recipe == null ? 200 : recipe.value().getCookingTime();
            cookingProgress = 0;
        }
    }

    /**
     * An empty bucket is refused for the fuel slot here; Minecraft's furnace accepts one there
     * when that slot does not already hold a bucket.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == 2) return false;
        if (slot != 1) return true;
        return stack.getBurnTime(recipeType) > 0;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? SLOTS_FOR_DOWN : side == Direction.UP ? SLOTS_FOR_UP : SLOTS_FOR_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return canPlaceItem(slot, stack);
    }

    /**
     * Only an empty bucket may leave the fuel slot through the bottom here; Minecraft's furnace
     * also lets a water bucket out there.
     */
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side != Direction.DOWN || slot != 1 || stack.getItem() == net.minecraft.world.item.Items.BUCKET;
    }
}
