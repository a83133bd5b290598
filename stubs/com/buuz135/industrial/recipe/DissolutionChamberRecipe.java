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
    private static final MapCodec<List<Ingredient>> INPUT = Ingredient.CODEC_NONEMPTY.listOf(1, 8).fieldOf("input");
    private static final MapCodec<SizedFluidIngredient> INPUT_FLUID = SizedFluidIngredient.FLAT_CODEC.fieldOf("inputFluid");
    private static final MapCodec<ItemStack> OUTPUT = ItemStack.CODEC.optionalFieldOf("output", ItemStack.EMPTY);
    private static final MapCodec<FluidStack> OUTPUT_FLUID = FluidStack.CODEC.optionalFieldOf("outputFluid", FluidStack.EMPTY);
    private static final MapCodec<Integer> TIME = Codec.INT.fieldOf("processingTime");
    public static final MapCodec<DissolutionChamberRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<DissolutionChamberRecipe> decode(DynamicOps<T> ops, Map<String, T> in) {
            return INPUT.decode(ops, in).flatMap(input -> INPUT_FLUID.decode(ops, in).flatMap(fluid -> OUTPUT.decode(ops, in)
                .flatMap(output -> OUTPUT_FLUID.decode(ops, in).flatMap(outputFluid -> TIME.decode(ops, in)
                    .map(time -> new DissolutionChamberRecipe(input, fluid, time, output, outputFluid))))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(DissolutionChamberRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return INPUT.encode(recipe.input, ops, prefix).flatMap(fields -> INPUT_FLUID.encode(recipe.inputFluid, ops, fields))
                .flatMap(fields -> OUTPUT.encode(recipe.output.orElse(ItemStack.EMPTY), ops, fields))
                .flatMap(fields -> OUTPUT_FLUID.encode(recipe.outputFluid.orElse(FluidStack.EMPTY), ops, fields))
                .flatMap(fields -> TIME.encode(recipe.processingTime, ops, fields));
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
