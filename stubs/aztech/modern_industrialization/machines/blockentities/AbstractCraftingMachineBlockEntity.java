// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.machines.blockentities.AbstractCraftingMachineBlockEntity: only the members this project calls.
package aztech.modern_industrialization.machines.blockentities;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.components.CrafterComponent;
import aztech.modern_industrialization.machines.components.OrientationComponent;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.util.Simulation;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

/** A machine crafting the recipes of one type up to [getMaxRecipeEu] EU a tick, its slots kept by its crafter. */
public abstract class AbstractCraftingMachineBlockEntity extends BlockEntity {
    private final MachineRecipeType recipeType;
    private final long maxRecipeEu;
    private final OrientationComponent orientation = new OrientationComponent();
    protected final CrafterComponent crafterComponent;

    protected AbstractCraftingMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, MachineRecipeType recipeType, long maxRecipeEu,
        CrafterComponent.Inventory inventory) {
        super(type, pos, state);
        this.recipeType = recipeType;
        this.maxRecipeEu = maxRecipeEu;
        this.crafterComponent = new CrafterComponent(this, inventory);
    }

    public CrafterComponent getCrafterComponent() {
        return crafterComponent;
    }

    public MachineRecipeType recipeType() {
        return recipeType;
    }

    public long getMaxRecipeEu() {
        return maxRecipeEu;
    }

    public OrientationComponent getOrientation() {
        return orientation;
    }

    /** A recipe above the machine's EU a tick is not run. */
    public boolean banRecipe(MachineRecipe recipe) {
        return recipe.eu > maxRecipeEu;
    }

    // No redstone control is fitted in this stand-in.
    public boolean isEnabled() {
        return true;
    }

    /** Takes up to [max] EU (steam, or electricity) from the machine; returns what it took or, simulated, could take. */
    public abstract long consumeEu(long max, Simulation simulation);

    public void tick() {
        if (isEnabled()) crafterComponent.tick(level);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        CrafterComponent.Inventory inventory = crafterComponent.getInventory();
        ListTag items = new ListTag();
        for (ConfigurableItemStack slot : concat(inventory.itemInputs(), inventory.itemOutputs())) {
            items.add(slot.isEmpty() ? new CompoundTag() : slot.getKey().toStack(1).save(registries));
            ((CompoundTag) items.get(items.size() - 1)).putLong("amount", slot.getAmount());
        }
        ListTag fluids = new ListTag();
        for (ConfigurableFluidStack slot : concat(inventory.fluidInputs(), inventory.fluidOutputs())) {
            CompoundTag fluid = new CompoundTag();
            if (!slot.isEmpty()) fluid.putString("fluid", BuiltInRegistries.FLUID.getKey(slot.getVariant().toStack(1).getFluid()).toString());
            fluid.putLong("amount", slot.getAmount());
            fluids.add(fluid);
        }
        tag.put("items", items);
        tag.put("fluids", fluids);
        crafterComponent.writeNbt(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        CrafterComponent.Inventory inventory = crafterComponent.getInventory();
        List<ConfigurableItemStack> itemSlots = concat(inventory.itemInputs(), inventory.itemOutputs());
        ListTag items = tag.getList("items", 10);
        for (int i = 0; i < Math.min(items.size(), itemSlots.size()); i++) {
            itemSlots.get(i).setKey(ItemVariant.of(ItemStack.parseOptional(registries, items.getCompound(i))));
            itemSlots.get(i).setAmount(items.getCompound(i).getLong("amount"));
        }
        List<ConfigurableFluidStack> fluidSlots = concat(inventory.fluidInputs(), inventory.fluidOutputs());
        ListTag fluids = tag.getList("fluids", 10);
        for (int i = 0; i < Math.min(fluids.size(), fluidSlots.size()); i++) {
            CompoundTag fluid = fluids.getCompound(i);
            if (fluid.contains("fluid")) fluidSlots.get(i).setKey(FluidVariant.of(new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(fluid.getString("fluid"))), 1)));
            fluidSlots.get(i).setAmount(fluid.getLong("amount"));
        }
        crafterComponent.readNbt(tag, registries);
    }

    private static <T> List<T> concat(List<T> first, List<T> second) {
        return java.util.stream.Stream.concat(first.stream(), second.stream()).toList();
    }
}
