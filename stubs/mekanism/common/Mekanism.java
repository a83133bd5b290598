// Stand-in for Mekanism 10.7.19 mekanism.common.Mekanism: only the members this project calls.
package mekanism.common;

import java.util.ArrayList;
import java.util.List;
import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.basic.BasicChemicalInfuserRecipe;
import mekanism.api.recipes.basic.BasicCrushingRecipe;
import mekanism.api.recipes.basic.BasicElectrolysisRecipe;
import mekanism.api.recipes.basic.BasicEnrichingRecipe;
import mekanism.api.recipes.basic.BasicSmeltingRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import mekanism.common.capabilities.Capabilities;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.capabilities.proxy.ProxyChemicalHandler;
import mekanism.common.capabilities.proxy.ProxyFluidHandler;
import mekanism.common.capabilities.proxy.ProxyHeatHandler;
import mekanism.common.item.block.ItemBlockChemicalTank;
import mekanism.common.item.block.machine.ItemBlockFluidTank;
import mekanism.common.registries.MekanismBlocks;
import mekanism.common.tile.base.CapabilityTileEntity;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.transmitter.TileEntityThermodynamicConductor;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * Mekanism's mod class as the loader constructs it: it registers its blocks, items, block entity types and
 * chemicals, offers its capabilities, and adds the recipes of its data pack (a few machine recipes) to the
 * server's recipes whenever they are loaded.
 */
public class Mekanism {
    public static final Chemical HYDROGEN = chemical("hydrogen", 0xFFFFFF);
    public static final Chemical OXYGEN = chemical("oxygen", 0x6CE2FF);
    public static final Chemical CHLORINE = chemical("chlorine", 0xCFE800);
    public static final Chemical HYDROGEN_CHLORIDE = chemical("hydrogen_chloride", 0xA8F1E9);

    public Mekanism(IEventBus modBus) {
        MekanismBlocks.register(modBus);
        modBus.addListener(RegisterCapabilitiesEvent.class, Mekanism::capabilities);
        NeoForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, event -> addRecipes(event.getServer().getRecipeManager()));
        NeoForge.EVENT_BUS.addListener(OnDatapackSyncEvent.class, event -> {
            if (event.getPlayer() == null) addRecipes(event.getPlayerList().getServer().getRecipeManager());
        });
    }

    private static Chemical chemical(String name, int tint) {
        return Registry.register(MekanismAPI.CHEMICAL_REGISTRY, ResourceLocation.fromNamespaceAndPath("mekanism", name),
            new Chemical(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical/" + name), tint, false));
    }

    /**
     * These few recipes are built in code and added to the recipe manager; Mekanism ships its
     * recipes as data pack JSON files, so far more of them exist there.
     */
    private static void addRecipes(RecipeManager manager) {
        ItemStack dust = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("mekanism", "dust_iron")));
        List<RecipeHolder<?>> recipes = new ArrayList<>(manager.getRecipes());
        recipes.add(holder("crushing/iron_ingot_to_dust", new BasicCrushingRecipe(ItemStackIngredient.of(Ingredient.of(Items.IRON_INGOT), 1), dust.copy())));
        recipes.add(holder("enriching/raw_iron_to_dust", new BasicEnrichingRecipe(ItemStackIngredient.of(Ingredient.of(Items.RAW_IRON), 1), dust.copyWithCount(2))));
        recipes.add(holder("smelting/dust_iron_to_ingot", new BasicSmeltingRecipe(ItemStackIngredient.of(Ingredient.of(dust.getItem()), 1), new ItemStack(Items.IRON_INGOT))));
        recipes.add(holder("separator/water", new BasicElectrolysisRecipe(FluidStackIngredient.of(Fluids.WATER, 2), 1,
            new ChemicalStack(HYDROGEN, 2), new ChemicalStack(OXYGEN, 1))));
        recipes.add(holder("chemical_infusing/hydrogen_chloride", new BasicChemicalInfuserRecipe(ChemicalStackIngredient.of(1, HYDROGEN),
            ChemicalStackIngredient.of(1, CHLORINE), new ChemicalStack(HYDROGEN_CHLORIDE, 1))));
        manager.replaceRecipes(recipes);
    }

    private static RecipeHolder<?> holder(String path, net.minecraft.world.item.crafting.Recipe<?> recipe) {
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekanism", path), recipe);
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        MekanismBlocks.TILE_TYPES.values().forEach(type -> {
            event.registerBlockEntity(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK, type.get(),
                (tile, side) -> tile instanceof CapabilityTileEntity entity ? CapabilityTileEntity.ITEM_HANDLER_PROVIDER.getCapability(entity, side) : null);
            event.registerBlockEntity(Capabilities.CHEMICAL.block(), type.get(),
                (tile, side) -> tile instanceof TileEntityMekanism entity && !entity.getChemicalTanks(null).isEmpty() ? new ProxyChemicalHandler(entity) : null);
            event.registerBlockEntity(net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK, type.get(),
                (tile, side) -> tile instanceof TileEntityMekanism entity && !entity.getFluidTanks(null).isEmpty() ? new ProxyFluidHandler(entity) : null);
            event.registerBlockEntity(Capabilities.HEAT, type.get(),
                (tile, side) -> tile instanceof TileEntityThermodynamicConductor conductor ? new ProxyHeatHandler(conductor.getTransmitter()) : null);
            // Only the first energy container is exposed; Mekanism's energy capability spans all
            // of a block's containers.
            event.registerBlockEntity(net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK, type.get(),
                (tile, side) -> tile instanceof TileEntityMekanism entity && !entity.getEnergyContainers(null).isEmpty() ? energy(entity.getEnergyContainers(null).get(0)) : null);
        });
        event.registerItem(Capabilities.CHEMICAL.item(), (stack, context) -> ItemBlockChemicalTank.handler(stack), MekanismBlocks.BASIC_CHEMICAL_TANK);
        event.registerItem(net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.ITEM, (stack, context) -> ItemBlockFluidTank.handler(stack),
            MekanismBlocks.BASIC_FLUID_TANK);
    }

    /** Forge Energy into a machine's joules, at the conversion rate. */
    private static IEnergyStorage energy(MachineEnergyContainer<?> container) {
        double rate = mekanism.api.energy.IEnergyConversionHelper.INSTANCE.feConversion().getConversion();
        return new IEnergyStorage() {
            @Override
            public int receiveEnergy(int toReceive, boolean simulate) {
                return (int) (container.insert((long) (toReceive * rate), simulate) / rate);
            }

            @Override
            public int extractEnergy(int toExtract, boolean simulate) {
                return 0;
            }

            @Override
            public int getEnergyStored() {
                return (int) Math.min(Integer.MAX_VALUE, container.getEnergy() / rate);
            }

            @Override
            public int getMaxEnergyStored() {
                return (int) Math.min(Integer.MAX_VALUE, container.getMaxEnergy() / rate);
            }

            @Override
            public boolean canExtract() {
                return false;
            }

            @Override
            public boolean canReceive() {
                return true;
            }
        };
    }
}
