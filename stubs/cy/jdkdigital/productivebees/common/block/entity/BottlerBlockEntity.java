// Stand-in for Productive Bees 1.21.1-13.13.5 cy.jdkdigital.productivebees.common.block.entity.BottlerBlockEntity: only the members this project calls.
package cy.jdkdigital.productivebees.common.block.entity;

import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.common.recipe.BottlerRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The bottler: slot 0 takes the item to fill, slot 11 holds the result, the tank the fluid. While a bottler recipe matches the
 * item and the fluid, after 20 ticks one item and the recipe's fluid become the result.
 */
public class BottlerBlockEntity extends BlockEntity {
    public final ItemStackHandler inventoryHandler = new ItemStackHandler(12) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    public final FluidTank fluidHandler = new FluidTank(10_000);
    private int progress;

    public BottlerBlockEntity(BlockPos pos, BlockState state) {
        super(ProductiveBees.BOTTLER_TILE, pos, state);
    }

    public void tick() {
        ItemStack item = inventoryHandler.getStackInSlot(0);
        RecipeHolder<BottlerRecipe> recipe = item.isEmpty() ? null : level.getRecipeManager().getAllRecipesFor(ProductiveBees.BOTTLER_TYPE).stream()
            .filter(holder -> holder.value().matches(fluidHandler.getFluid(), item)).findFirst().orElse(null);
        ItemStack result = recipe == null ? ItemStack.EMPTY : recipe.value().getResultItem(level.registryAccess()).copy();
        if (result.isEmpty() || !inventoryHandler.insertItem(11, result, true).isEmpty()) {
            progress = 0;
            return;
        }
        if (++progress >= 20) {
            progress = 0;
            fluidHandler.drain(recipe.value().fluidInput.amount(), IFluidHandler.FluidAction.EXECUTE);
            inventoryHandler.extractItem(0, 1, false);
            inventoryHandler.insertItem(11, result, false);
        }
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventoryHandler.getSlots(); slot++) {
            ItemStack stack = inventoryHandler.getStackInSlot(slot);
            items.add(stack.isEmpty() ? new CompoundTag() : stack.save(registries));
        }
        tag.put("inv", items);
        if (!fluidHandler.isEmpty()) {
            tag.putString("fluid", BuiltInRegistries.FLUID.getKey(fluidHandler.getFluid().getFluid()).toString());
            tag.putInt("amount", fluidHandler.getFluidAmount());
        }
        tag.putInt("progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag items = tag.getList("inv", 10);
        for (int slot = 0; slot < items.size(); slot++) {
            inventoryHandler.setStackInSlot(slot, ItemStack.parseOptional(registries, items.getCompound(slot)));
        }
        if (tag.contains("fluid")) fluidHandler.setFluid(new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("fluid"))), tag.getInt("amount")));
        progress = tag.getInt("progress");
    }
}
