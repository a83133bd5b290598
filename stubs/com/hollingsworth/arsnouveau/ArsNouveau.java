// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.ArsNouveau: the mod's entry, registering what the host places, spawns and loads.
package com.hollingsworth.arsnouveau;

import com.hollingsworth.arsnouveau.common.block.ImbuementBlock;
import com.hollingsworth.arsnouveau.common.block.tile.ImbuementTile;
import com.hollingsworth.arsnouveau.common.crafting.recipes.ImbuementRecipe;
import com.hollingsworth.arsnouveau.common.entity.EntityBookwyrm;
import com.hollingsworth.arsnouveau.common.entity.Starbuncle;
import com.hollingsworth.arsnouveau.common.entity.SummonWolf;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

public class ArsNouveau {
    public static final Block IMBUEMENT_CHAMBER = Registry.register(BuiltInRegistries.BLOCK, id("imbuement_chamber"), new ImbuementBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntityType<ImbuementTile> IMBUEMENT_TILE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("imbuement_chamber"),
        BlockEntityType.Builder.of(ImbuementTile::new, IMBUEMENT_CHAMBER).build(null));
    public static final RecipeType<ImbuementRecipe> IMBUEMENT_TYPE = Registry.register(BuiltInRegistries.RECIPE_TYPE, id("imbuement"), new RecipeType<>() {
        @Override
        public String toString() {
            return "ars_nouveau:imbuement";
        }
    });
    public static final RecipeSerializer<ImbuementRecipe> IMBUEMENT_SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, id("imbuement"), new RecipeSerializer<>() {
        @Override
        public MapCodec<ImbuementRecipe> codec() {
            return ImbuementRecipe.CODEC;
        }

        // Recipes are not sent to a client in this stand-in.
        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ImbuementRecipe> streamCodec() {
            return null;
        }
    });

    /**
     * Registers only three items and three entity types, straight into the built-in registries;
     * the event bus is ignored, whereas Ars Nouveau hands its deferred registers to it.
     */
    public ArsNouveau(IEventBus modBus) {
        Registry.register(BuiltInRegistries.ITEM, id("imbuement_chamber"), new BlockItem(IMBUEMENT_CHAMBER, new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, id("source_gem"), new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, id("fire_essence"), new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.ENTITY_TYPE, id("starbuncle"), new EntityType<>(Starbuncle::new, 0.6F, 0.6F, true));
        Registry.register(BuiltInRegistries.ENTITY_TYPE, id("bookwyrm"), new EntityType<>(EntityBookwyrm::new, 0.6F, 0.6F, true));
        Registry.register(BuiltInRegistries.ENTITY_TYPE, id("summon_wolf"), new EntityType<>(SummonWolf::new, 0.6F, 0.85F, true));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("ars_nouveau", path);
    }
}
