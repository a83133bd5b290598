// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.common.block.tile.ImbuementTile: only the members this project calls.
package com.hollingsworth.arsnouveau.common.block.tile;

import com.hollingsworth.arsnouveau.ArsNouveau;
import com.hollingsworth.arsnouveau.api.imbuement_chamber.IImbuementRecipe;
import com.hollingsworth.arsnouveau.api.registry.ImbuementRecipeRegistry;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Holds one item; while a recipe matches it, counts [craftTicks] down from 100 and then turns it into the result. */
public class ImbuementTile extends BlockEntity {
    public ItemStack stack = ItemStack.EMPTY;
    private int craftTicks;

    public ImbuementTile(BlockPos pos, BlockState state) {
        super(ArsNouveau.IMBUEMENT_TILE, pos, state);
    }

    public void setItem(int slot, ItemStack stack) {
        this.stack = stack;
        craftTicks = 0;
        setChanged();
    }

    // No pedestal blocks exist beside this stand-in's chamber.
    public List<BlockPos> getNearbyPedestals() {
        return List.of();
    }

    /**
     * Crafting needs no source here, whereas Ars Nouveau's chamber must draw a recipe's source
     * before the item is converted.
     */
    public void tick() {
        RecipeHolder<? extends IImbuementRecipe> recipe = stack.isEmpty() ? null : ImbuementRecipeRegistry.INSTANCE.getRecipes().stream()
            .filter(holder -> holder.value().matches(new SingleRecipeInput(stack), level)).findFirst().orElse(null);
        if (recipe == null) {
            craftTicks = 0;
            return;
        }
        if (craftTicks == 0) {
            craftTicks = 100;
        } else if (--craftTicks == 0) {
            stack = recipe.value().assemble(new SingleRecipeInput(stack), level.registryAccess());
        }
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("craftTicks", craftTicks);
        if (!stack.isEmpty()) tag.put("itemStack", stack.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        craftTicks = tag.getInt("craftTicks");
        stack = ItemStack.parseOptional(registries, tag.getCompound("itemStack"));
    }
}
