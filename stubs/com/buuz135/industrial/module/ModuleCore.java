// Stand-in for Industrial Foregoing 1.21-3.6.39 com.buuz135.industrial.module.ModuleCore: only the members this project calls.
package com.buuz135.industrial.module;

import com.buuz135.industrial.block.core.tile.DissolutionChamberTile;
import com.buuz135.industrial.block.core.tile.LatexProcessingUnitTile;
import com.buuz135.industrial.block.resourceproduction.tile.ResourcefulFurnaceTile;
import com.buuz135.industrial.recipe.DissolutionChamberRecipe;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.tile.MachineTile;
import com.hrznstudio.titanium.fluid.TitaniumFluidInstance;
import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;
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

/** The mod's fluids, items, machines and dissolution recipes, registered as the class loads (at the mod's construction). */
public final class ModuleCore {
    /**
     * Everything here is registered straight into the built-in registries when the class loads,
     * whereas Industrial Foregoing registers through Titanium's deferred registries during mod
     * loading.
     */
    public static final TitaniumFluidInstance LATEX = new TitaniumFluidInstance("industrialforegoing", "latex");
    public static final TitaniumFluidInstance ESSENCE = new TitaniumFluidInstance("industrialforegoing", "essence");
    public static final Supplier<Item> DRY_RUBBER = item("dry_rubber");
    public static final Supplier<Item> PLASTIC = item("plastic");
    public static final BlockEntityType<DissolutionChamberTile> DISSOLUTION_CHAMBER = machine("dissolution_chamber", DissolutionChamberTile::new);
    public static final BlockEntityType<LatexProcessingUnitTile> LATEX_PROCESSING_UNIT = machine("latex_processing_unit", LatexProcessingUnitTile::new);
    public static final BlockEntityType<ResourcefulFurnaceTile> RESOURCEFUL_FURNACE = machine("resourceful_furnace", ResourcefulFurnaceTile::new);
    public static final RecipeType<DissolutionChamberRecipe> DISSOLUTION_TYPE =
        Registry.register(BuiltInRegistries.RECIPE_TYPE, id("dissolution_chamber"), new RecipeType<DissolutionChamberRecipe>() {});
    public static final RecipeSerializer<DissolutionChamberRecipe> DISSOLUTION_SERIALIZER =
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, id("dissolution_chamber"), new RecipeSerializer<DissolutionChamberRecipe>() {
            @Override
            public MapCodec<DissolutionChamberRecipe> codec() {
                return DissolutionChamberRecipe.CODEC;
            }

            @Override
            public StreamCodec<RegistryFriendlyByteBuf, DissolutionChamberRecipe> streamCodec() {
                return null; // the host sends no recipes to its client
            }
        });

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("industrialforegoing", name);
    }

    private static Supplier<Item> item(String name) {
        Item item = Registry.register(BuiltInRegistries.ITEM, id(name), new Item(new Item.Properties()));
        return () -> item;
    }

    private static <T extends MachineTile> BlockEntityType<T> machine(String name, BlockEntityType.BlockEntitySupplier<T> factory) {
        // Every machine gets a generic BasicTileBlock of strength 2 and a plain BlockItem, whereas
        // Industrial Foregoing gives each machine its own block class.
        Block block = Registry.register(BuiltInRegistries.BLOCK, id(name), new BasicTileBlock(BlockBehaviour.Properties.of().strength(2.0F), factory));
        Registry.register(BuiltInRegistries.ITEM, id(name), new BlockItem(block, new Item.Properties()));
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id(name), BlockEntityType.Builder.of(factory, block).build(null));
    }
}
