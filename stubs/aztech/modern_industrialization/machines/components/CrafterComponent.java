// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.machines.components.CrafterComponent: only the members this project calls.
package aztech.modern_industrialization.machines.components;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.blockentities.AbstractCraftingMachineBlockEntity;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.util.Simulation;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Runs a machine's recipes: when idle it starts the first recipe its inputs match whose outputs fit, taking the inputs at once;
 * each tick it uses the recipe's EU a tick from the machine, and when the recipe's total EU is used it puts the outputs out.
 */
public class CrafterComponent {
    public record Inventory(List<ConfigurableItemStack> itemInputs, List<ConfigurableFluidStack> fluidInputs,
        List<ConfigurableItemStack> itemOutputs, List<ConfigurableFluidStack> fluidOutputs) {
    }

    private final AbstractCraftingMachineBlockEntity machine;
    private final Inventory inventory;
    private RecipeHolder<MachineRecipe> activeRecipe;
    private ResourceLocation loadedRecipe;
    private long usedEnergy;

    public CrafterComponent(AbstractCraftingMachineBlockEntity machine, Inventory inventory) {
        this.machine = machine;
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public float getProgress() {
        return activeRecipe == null ? 0F : (float) usedEnergy / activeRecipe.value().getTotalEu();
    }

    /** The recipes of [type] that take one of the items. */
    public static List<RecipeHolder<MachineRecipe>> getRecipes(Level level, MachineRecipeType type, List<ConfigurableItemStack> items) {
        return type.getRecipesWithoutCache(level).stream().filter(holder -> holder.value().itemInputs.stream()
            .anyMatch(input -> items.stream().anyMatch(slot -> !slot.isEmpty() && input.ingredient().test(slot.toStack())))).toList();
    }

    public static boolean doInputsMatch(List<ConfigurableItemStack> items, List<ConfigurableFluidStack> fluids, MachineRecipe recipe) {
        return recipe.itemInputs.stream().allMatch(input -> items.stream().filter(slot -> !slot.isEmpty() && input.ingredient().test(slot.toStack()))
                .mapToLong(ConfigurableItemStack::getAmount).sum() >= input.amount())
            && recipe.fluidInputs.stream().allMatch(input -> fluids.stream().filter(slot -> !slot.isEmpty() && input.fluid().test(slot.getVariant().toStack(1)))
                .mapToLong(ConfigurableFluidStack::getAmount).sum() >= input.amount());
    }

    public void tick(Level level) {
        if (loadedRecipe != null) {
            activeRecipe = machine.recipeType().getRecipesWithoutCache(level).stream().filter(holder -> holder.id().equals(loadedRecipe)).findFirst().orElse(null);
            loadedRecipe = null;
        }
        if (activeRecipe == null) {
            activeRecipe = getRecipes(level, machine.recipeType(), inventory.itemInputs()).stream()
                .filter(holder -> !machine.banRecipe(holder.value()) && doInputsMatch(inventory.itemInputs(), inventory.fluidInputs(), holder.value())
                    && outputsFit(holder.value())).findFirst().orElse(null);
            if (activeRecipe == null) return;
            takeInputs(level, activeRecipe.value());
            usedEnergy = 0;
        }
        MachineRecipe recipe = activeRecipe.value();
        long step = Math.min(recipe.eu, recipe.getTotalEu() - usedEnergy);
        if (machine.consumeEu(step, Simulation.SIMULATE) < step) return;
        usedEnergy += machine.consumeEu(step, Simulation.ACT);
        if (usedEnergy >= recipe.getTotalEu()) {
            putOutputs(level, recipe);
            activeRecipe = null;
            usedEnergy = 0;
        }
        machine.setChanged();
    }

    private boolean outputsFit(MachineRecipe recipe) {
        return recipe.fluidOutputs.stream().allMatch(output -> inventory.fluidOutputs().stream().anyMatch(slot -> slot.getAmount() + output.amount() <= slot.getCapacity()
            && (slot.isEmpty() || slot.getVariant().equals(FluidVariant.of(new FluidStack(output.fluid(), 1)))))) && recipe.itemOutputs.stream().allMatch(output -> inventory.itemOutputs().stream().anyMatch(slot -> slot.isEmpty()
            || slot.getKey().equals(output.variant()) && slot.getAmount() + output.amount() <= slot.getTotalCapacityFor(output.variant().getItem())));
    }

    private void takeInputs(Level level, MachineRecipe recipe) {
        for (MachineRecipe.ItemInput input : recipe.itemInputs) {
            if (level.random.nextFloat() >= input.probability()) continue;
            long left = input.amount();
            for (ConfigurableItemStack slot : inventory.itemInputs()) {
                if (left == 0 || slot.isEmpty() || !input.ingredient().test(slot.toStack())) continue;
                long taken = Math.min(left, slot.getAmount());
                slot.setAmount(slot.getAmount() - taken);
                left -= taken;
            }
        }
        for (MachineRecipe.FluidInput input : recipe.fluidInputs) {
            if (level.random.nextFloat() >= input.probability()) continue;
            long left = input.amount();
            for (ConfigurableFluidStack slot : inventory.fluidInputs()) {
                if (left == 0 || slot.isEmpty() || !input.fluid().test(slot.getVariant().toStack(1))) continue;
                long taken = Math.min(left, slot.getAmount());
                slot.setAmount(slot.getAmount() - taken);
                left -= taken;
            }
        }
    }

    private void putOutputs(Level level, MachineRecipe recipe) {
        for (MachineRecipe.ItemOutput output : recipe.itemOutputs) {
            if (level.random.nextFloat() >= output.probability()) continue;
            ConfigurableItemStack slot = inventory.itemOutputs().stream().filter(candidate -> candidate.getKey().equals(output.variant())).findFirst()
                .orElseGet(() -> inventory.itemOutputs().stream().filter(ConfigurableItemStack::isEmpty).findFirst().orElseThrow());
            slot.setKey(output.variant());
            slot.setAmount(slot.getAmount() + output.amount());
        }
        for (MachineRecipe.FluidOutput output : recipe.fluidOutputs) {
            if (level.random.nextFloat() >= output.probability()) continue;
            FluidVariant variant = FluidVariant.of(new FluidStack(output.fluid(), 1));
            ConfigurableFluidStack slot = inventory.fluidOutputs().stream().filter(candidate -> candidate.isEmpty() || candidate.getVariant().equals(variant))
                .findFirst().orElseThrow();
            slot.setKey(variant);
            slot.setAmount(slot.getAmount() + output.amount());
        }
    }

    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        ResourceLocation active = activeRecipe != null ? activeRecipe.id() : loadedRecipe;
        if (active != null) tag.putString("activeRecipe", active.toString());
        tag.putLong("usedEnergy", usedEnergy);
    }

    public void readNbt(CompoundTag tag, HolderLookup.Provider registries) {
        loadedRecipe = tag.contains("activeRecipe") ? ResourceLocation.parse(tag.getString("activeRecipe")) : null;
        usedEnergy = tag.getLong("usedEnergy");
    }
}
