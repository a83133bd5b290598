// Stand-in for Productive Bees 1.21.1-13.13.5 cy.jdkdigital.productivebees.ProductiveBees: the mod's entry, registering what the host places and loads.
package cy.jdkdigital.productivebees;

import com.mojang.serialization.MapCodec;
import cy.jdkdigital.productivebees.common.block.Bottler;
import cy.jdkdigital.productivebees.common.block.entity.BottlerBlockEntity;
import cy.jdkdigital.productivebees.common.recipe.BottlerRecipe;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;

public class ProductiveBees {
    public static final Block BOTTLER = Registry.register(BuiltInRegistries.BLOCK, id("bottler"), new Bottler(BlockBehaviour.Properties.of()));
    public static final BlockEntityType<BottlerBlockEntity> BOTTLER_TILE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("bottler"),
        BlockEntityType.Builder.of(BottlerBlockEntity::new, BOTTLER).build(null));
    public static final RecipeType<BottlerRecipe> BOTTLER_TYPE = Registry.register(BuiltInRegistries.RECIPE_TYPE, id("bottler"), new RecipeType<>() {
        @Override
        public String toString() {
            return "productivebees:bottler";
        }
    });
    public static final RecipeSerializer<BottlerRecipe> BOTTLER_SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, id("bottler"), new RecipeSerializer<>() {
        @Override
        public MapCodec<BottlerRecipe> codec() {
            return BottlerRecipe.CODEC;
        }

        // Recipes are not sent to a client in this stand-in.
        @Override
        public StreamCodec<RegistryFriendlyByteBuf, BottlerRecipe> streamCodec() {
            return null;
        }
    });

    /**
     * This stub does not use the mod bus and registers straight into the built-in registries,
     * while Productive Bees registers through deferred registers on that bus.
     */
    public ProductiveBees(IEventBus modBus) {
        Registry.register(BuiltInRegistries.ITEM, id("bottler"), new BlockItem(BOTTLER, new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, id("honey_treat"), new Item(new Item.Properties()));
        // Honey here is a bare fluid whose bucket is air, while Productive Bees gives its honey a
        // bucket.
        Registry.register(BuiltInRegistries.FLUID, id("honey"), new Fluid() {
            @Override
            public Item getBucket() {
                return Items.AIR;
            }
        });
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("productivebees", path);
    }
}
