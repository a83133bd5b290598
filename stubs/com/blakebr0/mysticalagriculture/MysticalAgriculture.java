// Stand-in for Mystical Agriculture 8.0.28 com.blakebr0.mysticalagriculture.MysticalAgriculture: the mod's entry, registering what the host places and loads.
package com.blakebr0.mysticalagriculture;

import com.blakebr0.cucumber.block.BaseTileEntityBlock;
import com.blakebr0.mysticalagriculture.api.crafting.IReprocessorRecipe;
import com.blakebr0.mysticalagriculture.crafting.recipe.ReprocessorRecipe;
import com.blakebr0.mysticalagriculture.tileentity.EssenceFurnaceTileEntity;
import com.blakebr0.mysticalagriculture.tileentity.ReprocessorTileEntity;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public class MysticalAgriculture {
    public static final Block SEED_REPROCESSOR = Registry.register(BuiltInRegistries.BLOCK, id("seed_reprocessor"),
        new BaseTileEntityBlock(BlockBehaviour.Properties.of(), ReprocessorTileEntity::new));
    public static final Block FURNACE = Registry.register(BuiltInRegistries.BLOCK, id("furnace"),
        new BaseTileEntityBlock(BlockBehaviour.Properties.of(), EssenceFurnaceTileEntity::new));
    public static final BlockEntityType<ReprocessorTileEntity> REPROCESSOR_TILE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
        id("reprocessor"), BlockEntityType.Builder.of(ReprocessorTileEntity::new, SEED_REPROCESSOR).build(null));
    public static final BlockEntityType<EssenceFurnaceTileEntity> FURNACE_TILE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
        id("furnace"), BlockEntityType.Builder.of(EssenceFurnaceTileEntity::new, FURNACE).build(null));
    public static final RecipeType<IReprocessorRecipe> REPROCESSOR_TYPE = Registry.register(BuiltInRegistries.RECIPE_TYPE, id("reprocessor"), new RecipeType<>() {
        @Override
        public String toString() {
            return "mysticalagriculture:reprocessor";
        }
    });
    public static final RecipeSerializer<ReprocessorRecipe> REPROCESSOR_SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, id("reprocessor"),
        new RecipeSerializer<>() {
            @Override
            public MapCodec<ReprocessorRecipe> codec() {
                return ReprocessorRecipe.CODEC;
            }

            // Recipes are not sent to a client in this stand-in.
            @Override
            public StreamCodec<RegistryFriendlyByteBuf, ReprocessorRecipe> streamCodec() {
                return null;
            }
        });

    public MysticalAgriculture(IEventBus modBus) {
        Registry.register(BuiltInRegistries.ITEM, id("seed_reprocessor"), new BlockItem(SEED_REPROCESSOR, new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, id("furnace"), new BlockItem(FURNACE, new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, id("inferium_seeds"), new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, id("inferium_essence"), new Item(new Item.Properties()));
        // The machines take FE from a generator's cable on any side.
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> {
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, REPROCESSOR_TILE, (tile, side) -> tile.getEnergy());
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, FURNACE_TILE, (tile, side) -> tile.getEnergy());
        });
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mysticalagriculture", path);
    }
}
