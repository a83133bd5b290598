// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.RecipeSerializer: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", ShapedRecipe.CODEC);
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", ShapelessRecipe.CODEC);
    RecipeSerializer<ArmorDyeRecipe> ARMOR_DYE = register("crafting_special_armordye", CustomRecipe.codec(ArmorDyeRecipe::new));
    RecipeSerializer<RepairItemRecipe> REPAIR_ITEM = register("crafting_special_repairitem", CustomRecipe.codec(RepairItemRecipe::new));
    RecipeSerializer<FireworkRocketRecipe> FIREWORK_ROCKET = register("crafting_special_firework_rocket", CustomRecipe.codec(FireworkRocketRecipe::new));
    RecipeSerializer<FireworkStarRecipe> FIREWORK_STAR = register("crafting_special_firework_star", CustomRecipe.codec(FireworkStarRecipe::new));
    RecipeSerializer<TippedArrowRecipe> TIPPED_ARROW = register("crafting_special_tippedarrow", CustomRecipe.codec(TippedArrowRecipe::new));
    RecipeSerializer<ShulkerBoxColoring> SHULKER_BOX_COLORING = register("crafting_special_shulkerboxcoloring", CustomRecipe.codec(ShulkerBoxColoring::new));
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting", AbstractCookingRecipe.codec(SmeltingRecipe::new, 200));
    RecipeSerializer<BlastingRecipe> BLASTING_RECIPE = register("blasting", AbstractCookingRecipe.codec(BlastingRecipe::new, 100));
    RecipeSerializer<SmokingRecipe> SMOKING_RECIPE = register("smoking", AbstractCookingRecipe.codec(SmokingRecipe::new, 100));
    RecipeSerializer<CampfireCookingRecipe> CAMPFIRE_COOKING_RECIPE = register("campfire_cooking", AbstractCookingRecipe.codec(CampfireCookingRecipe::new, 100));
    RecipeSerializer<StonecutterRecipe> STONECUTTER = register("stonecutting", StonecutterRecipe.CODEC);
    RecipeSerializer<SmithingTransformRecipe> SMITHING_TRANSFORM = register("smithing_transform", SmithingTransformRecipe.CODEC);
    RecipeSerializer<SmithingTrimRecipe> SMITHING_TRIM = register("smithing_trim", SmithingTrimRecipe.CODEC);

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();

    // The vanilla serializers send their recipes as the NBT form of their codec.
    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name, MapCodec<T> codec) {
        // In the game each serializer has its own stream codec that writes the recipe's fields
        // directly; here every recipe goes over the network as NBT built from its map codec, so
        // the wire format differs from the game's.
        StreamCodec<RegistryFriendlyByteBuf, T> stream = StreamCodec.of(
            (buffer, recipe) -> buffer.writeNbt(codec.codec().encodeStart(RegistryOps.create(NbtOps.INSTANCE, buffer.registryAccess()), recipe).getOrThrow()),
            buffer -> codec.codec().parse(RegistryOps.create(NbtOps.INSTANCE, buffer.registryAccess()), buffer.readNbt()).getOrThrow());
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.withDefaultNamespace(name), new RecipeSerializer<T>() {
            @Override
            public MapCodec<T> codec() {
                return codec;
            }

            @Override
            public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
                return stream;
            }
        });
    }
}
