// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.EnderIO: only the members this project calls.
package com.enderio.enderio;

import com.enderio.enderio.content.machines.alloy.AlloySmelterBlockEntity;
import com.enderio.enderio.content.machines.sag_mill.SagMillBlockEntity;
import com.enderio.enderio.foundation.block.MachineBlock;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.init.EIORecipes;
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

/** The mod as the loader constructs it: its items, machines and recipe types register, its machines take energy from cables. */
public class EnderIO {
    public static final Item BASIC_CAPACITOR = item("basic_capacitor");
    public static final Item DARK_STEEL_INGOT = item("dark_steel_ingot");
    public static final Item POWDERED_COAL = item("powdered_coal");
    public static final BlockEntityType<AlloySmelterBlockEntity> ALLOY_SMELTER = machine("alloy_smelter", AlloySmelterBlockEntity::new);
    public static final BlockEntityType<SagMillBlockEntity> SAG_MILL = machine("sag_mill", SagMillBlockEntity::new);

    public EnderIO(IEventBus modBus) {
        EIORecipes.ALLOY_SMELTING.type().get();
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> {
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ALLOY_SMELTER, (machine, side) -> machine.getEnergyStorage());
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, SAG_MILL, (machine, side) -> machine.getEnergyStorage());
        });
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("enderio", name);
    }

    /**
     * Registers straight into the built-in registries when this class loads, whereas Ender IO
     * registers its content through deferred registers during the loader's registry events.
     */
    private static Item item(String name) {
        return Registry.register(BuiltInRegistries.ITEM, id(name), new Item(new Item.Properties()));
    }

    private static <T extends PoweredMachineBlockEntity> BlockEntityType<T> machine(String name, BlockEntityType.BlockEntitySupplier<T> factory) {
        Block block = Registry.register(BuiltInRegistries.BLOCK, id(name), new MachineBlock(BlockBehaviour.Properties.of().strength(2.5F), factory));
        Registry.register(BuiltInRegistries.ITEM, id(name), new BlockItem(block, new Item.Properties()));
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id(name), BlockEntityType.Builder.of(factory, block).build(null));
    }
}
