// Stand-in for Mekanism 10.7.19 mekanism.common.tile.factory.TileEntityFactory: only the members this project calls.
package mekanism.common.tile.factory;

import java.util.List;
import java.util.Set;
import mekanism.api.Upgrade;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.config.MekanismConfig;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.inventory.slot.FactoryInputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.recipe.MekanismRecipeType;
import mekanism.common.tier.FactoryTier;
import mekanism.common.tile.prefab.TileEntityConfigurableMachine;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A factory of a tier: as many lanes (an input and [outputsPerLane] output slots, a progress) as the tier processes. */
public abstract class TileEntityFactory<R extends MekanismRecipe<RecipeInput>> extends TileEntityConfigurableMachine {
    private final FactoryTier tier;
    private final FactoryType factoryType;
    private final MekanismRecipeType<RecipeInput, R, ?> recipeType;
    private final MachineEnergyContainer<TileEntityFactory<?>> energyContainer;
    protected final List<FactoryInputInventorySlot> inputSlots;
    protected final List<OutputInventorySlot> outputSlots;
    protected final int[] progress;
    private boolean sorting;

    protected TileEntityFactory(BlockEntityType<?> type, BlockPos pos, BlockState state, FactoryTier tier, FactoryType factoryType,
            MekanismRecipeType<RecipeInput, R, ?> recipeType, int outputsPerLane) {
        super(type, pos, state, Set.of(Upgrade.SPEED, Upgrade.ENERGY, Upgrade.MUFFLING), TransmissionType.ITEM, TransmissionType.ENERGY);
        this.tier = tier;
        this.factoryType = factoryType;
        this.recipeType = recipeType;
        this.progress = new int[tier.processes];
        // Every factory type draws the crusher's configured usage here, whatever its factoryType;
        // in Mekanism each factory takes the usage of its own machine type.
        long usage = MekanismConfig.usage.crusher.get();
        this.energyContainer = new MachineEnergyContainer<>(usage * 400 * tier.processes, usage);
        energyContainers.add(energyContainer);
        // Input slots take any stack here; Mekanism's factory inputs only take stacks that a
        // recipe of the factory's type can use.
        inputSlots = java.util.stream.IntStream.range(0, tier.processes).mapToObj(i -> slot(new FactoryInputInventorySlot(stack -> true, this::setChanged))).toList();
        outputSlots = java.util.stream.IntStream.range(0, tier.processes * outputsPerLane).mapToObj(i -> slot(new OutputInventorySlot(this::setChanged))).toList();
    }

    public FactoryTier getTier() {
        return tier;
    }

    public FactoryType getFactoryType() {
        return factoryType;
    }

    public MekanismRecipeType<RecipeInput, R, ?> getRecipeType() {
        return recipeType;
    }

    public MachineEnergyContainer<TileEntityFactory<?>> getEnergyContainer() {
        return energyContainer;
    }

    public int[] getProgress() {
        return progress;
    }

    public int getTicksRequired() {
        // Fixed at 200 here, however many speed upgrades are installed; in Mekanism speed upgrades
        // shorten the time an operation needs.
        return 200;
    }

    public boolean isSorting() {
        return sorting;
    }

    public void toggleSorting() {
        sorting = !sorting;
        setChanged();
    }

    protected R firstRecipe(java.util.function.Predicate<R> accepts) {
        return getLevel() == null ? null
            : recipeType.getRecipes(getLevel()).stream().map(RecipeHolder::value).filter(accepts).findFirst().orElse(null);
    }
}
