// Stand-in for Hostile Neural Networks 6.5.1 dev.shadowsoffire.hostilenetworks.HostileNetworks: only the members this project calls.
package dev.shadowsoffire.hostilenetworks;

import com.mojang.serialization.Codec;
import dev.shadowsoffire.hostilenetworks.block.LootFabBlock;
import dev.shadowsoffire.hostilenetworks.data.DataModelRegistry;
import dev.shadowsoffire.hostilenetworks.tile.LootFabTileEntity;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/** The mod as the loader constructs it: the prediction item, the data model component and the loot fabricator; data models load as a server starts. */
public class HostileNetworks {
    public static final DataComponentType<ResourceLocation> DATA_MODEL = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id("data_model"),
        DataComponentType.<ResourceLocation>builder().persistent(Codec.STRING.xmap(ResourceLocation::parse, ResourceLocation::toString)).build());
    public static final Item PREDICTION = Registry.register(BuiltInRegistries.ITEM, id("prediction"), new Item(new Item.Properties()));
    private static final Block LOOT_FABRICATOR_BLOCK = Registry.register(BuiltInRegistries.BLOCK, id("loot_fabricator"),
        new LootFabBlock(BlockBehaviour.Properties.of().strength(4.0F)));
    public static final BlockEntityType<LootFabTileEntity> LOOT_FABRICATOR = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("loot_fabricator"),
        BlockEntityType.Builder.of(LootFabTileEntity::new, LOOT_FABRICATOR_BLOCK).build(null));

    public HostileNetworks(IEventBus modBus) {
        Registry.register(BuiltInRegistries.ITEM, id("loot_fabricator"), new BlockItem(LOOT_FABRICATOR_BLOCK, new Item.Properties()));
        modBus.addListener(RegisterCapabilitiesEvent.class, event ->
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, LOOT_FABRICATOR, (fabricator, side) -> fabricator.getEnergy()));
        // This stub loads data models once per server start, while Hostile Neural Networks keeps
        // them in a datapack registry that also reloads on /reload.
        NeoForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, event -> DataModelRegistry.INSTANCE.reload());
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("hostilenetworks", name);
    }
}
