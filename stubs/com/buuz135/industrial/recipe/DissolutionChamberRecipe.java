// Stand-in for Industrial Foregoing 1.21-3.6.39 com.buuz135.industrial.recipe.DissolutionChamberRecipe: only the members this project calls.
package com.buuz135.industrial.recipe;

import com.buuz135.industrial.module.ModuleCore;
import com.hrznstudio.titanium.component.fluid.FluidTankComponent;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;
import net.neoforged.neoforge.items.IItemHandler;

/** Up to eight items (one a slot, any order) and a fluid make an item and/or a fluid over the processing time. */
public class DissolutionChamberRecipe implements Recipe<RecipeInput> {
    public static final MapCodec<DissolutionChamberRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<DissolutionChamberRecipe> decode(DynamicOps<T> ops, Map<String, T> in) {
            return Ingredient.CODEC_NONEMPTY.listOf(1, 8).fieldOf("input").decode(ops, in).flatMap(input ->
                SizedFluidIngredient.FLAT_CODEC.fieldOf("inputFluid").decode(ops, in).flatMap(fluid ->
                    ItemStack.CODEC.optionalFieldOf("output", ItemStack.EMPTY).decode(ops, in).flatMap(output ->
                        FluidStack.CODEC.optionalFieldOf("outputFluid", FluidStack.EMPTY).decode(ops, in).flatMap(outputFluid ->
                            Codec.INT.fieldOf("processingTime").decode(ops, in).map(time ->
                                new DissolutionChamberRecipe(input, fluid, time, output, outputFluid))))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(DissolutionChamberRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return DataResult.error(() -> "Dissolution recipes are read from data packs only");
        }
    };

    public final List<Ingredient> input;
    public final SizedFluidIngredient inputFluid;
    public final int processingTime;
    public final Optional<ItemStack> output;
    public final Optional<FluidStack> outputFluid;

    public DissolutionChamberRecipe(List<Ingredient> input, SizedFluidIngredient inputFluid, int processingTime, ItemStack output, FluidStack outputFluid) {
        this.input = input;
        this.inputFluid = inputFluid;
        this.processingTime = processingTime;
        this.output = output.isEmpty() ? Optional.empty() : Optional.of(output);
        this.outputFluid = outputFluid.isEmpty() ? Optional.empty() : Optional.of(outputFluid);
    }

    /** The tank holds the fluid, and the handler's stacks pair off one to one with the ingredients. */
    public boolean matches(IItemHandler handler, FluidTankComponent<?> tank) {
        if (!inputFluid.test(tank.getFluid())) return false;
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < handler.getSlots(); slot++) if (!handler.getStackInSlot(slot).isEmpty()) stacks.add(handler.getStackInSlot(slot));
        List<Ingredient> needed = input.stream().filter(ingredient -> !ingredient.isEmpty()).toList();
        return stacks.size() == needed.size() && pair(stacks, needed, 0, new boolean[needed.size()]);
    }

    private static boolean pair(List<ItemStack> stacks, List<Ingredient> needed, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int i = 0; i < needed.size(); i++) {
            if (used[i] || !needed.get(i).test(stacks.get(index))) continue;
            used[i] = true;
            if (pair(stacks, needed, index + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return output.orElse(ItemStack.EMPTY).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output.orElse(ItemStack.EMPTY).copy();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModuleCore.DISSOLUTION_SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return ModuleCore.DISSOLUTION_TYPE;
    }
}
