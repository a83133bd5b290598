// Stand-in for PneumaticCraft: Repressurized 8.2.23 me.desht.pneumaticcraft.PneumaticCraftRepressurized: the mod's entry, registering what the host places and loads.
package me.desht.pneumaticcraft;

import me.desht.pneumaticcraft.common.block.ThermopneumaticProcessingPlantBlock;
import me.desht.pneumaticcraft.common.block.entity.processing.ThermoPlantBlockEntity;
import me.desht.pneumaticcraft.common.registry.ModRecipeTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

public class PneumaticCraftRepressurized {
    public static final Block THERMO_PLANT = Registry.register(BuiltInRegistries.BLOCK, id("thermopneumatic_processing_plant"),
        new ThermopneumaticProcessingPlantBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntityType<ThermoPlantBlockEntity> THERMO_PLANT_TILE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
        id("thermopneumatic_processing_plant"), BlockEntityType.Builder.of(ThermoPlantBlockEntity::new, THERMO_PLANT).build(null));

    /**
     * The mod bus goes unused, and everything registers straight into the built-in registries,
     * while PneumaticCraft registers through deferred registers on that bus.
     */
    public PneumaticCraftRepressurized(IEventBus modBus) {
        Registry.register(BuiltInRegistries.ITEM, id("thermopneumatic_processing_plant"), new BlockItem(THERMO_PLANT, new Item.Properties()));
        // The recipe type and serializer register as the class loads.
        ModRecipeTypes.THERMO_PLANT.toString();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("pneumaticcraft", path);
    }
}
