// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.ModernIndustrialization: the mod's entry, registering what the host places and loads.
package aztech.modern_industrialization;

import aztech.modern_industrialization.machines.MachineBlock;
import aztech.modern_industrialization.machines.blockentities.ElectricCraftingMachineBlockEntity;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Registers one electric macerator with its block entity and item, two dust items and the recipe
 * types. The mod's own entry registers far more, including its steam and multiblock machines.
 */
public class ModernIndustrialization {
    public static final Block ELECTRIC_MACERATOR = Registry.register(BuiltInRegistries.BLOCK, id("electric_macerator"),
        new MachineBlock(BlockBehaviour.Properties.of(), ElectricCraftingMachineBlockEntity::new));
    public static final BlockEntityType<ElectricCraftingMachineBlockEntity> ELECTRIC_MACERATOR_TILE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
        id("electric_macerator"), BlockEntityType.Builder.of(ElectricCraftingMachineBlockEntity::new, ELECTRIC_MACERATOR).build(null));

    public ModernIndustrialization(IEventBus modBus) {
        for (MachineRecipeType type : MIMachineRecipeTypes.ALL) {
            Registry.register(BuiltInRegistries.RECIPE_TYPE, id(type.getPath()), type);
            Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, id(type.getPath()), type);
        }
        Registry.register(BuiltInRegistries.ITEM, id("electric_macerator"), new BlockItem(ELECTRIC_MACERATOR, new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, id("iron_dust"), new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, id("coal_dust"), new Item(new Item.Properties()));
        // The EU buffer takes energy from another mod's cable, 1 EU for 1 FE.
        modBus.addListener(RegisterCapabilitiesEvent.class, event ->
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ELECTRIC_MACERATOR_TILE, (machine, side) -> machine.getEnergy()));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("modern_industrialization", path);
    }
}
