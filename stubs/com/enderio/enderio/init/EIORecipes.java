// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.init.EIORecipes: only the members this project calls.
package com.enderio.enderio.init;

import com.enderio.enderio.content.machines.alloy.AlloySmeltingRecipe;
import com.enderio.enderio.content.machines.sag_mill.SagMillingRecipe;
import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public final class EIORecipes {
    public static final RecipeTypeSerializerPair<AlloySmeltingRecipe> ALLOY_SMELTING = register("alloy_smelting", AlloySmeltingRecipe.CODEC);
    public static final RecipeTypeSerializerPair<SagMillingRecipe> SAG_MILLING = register("sag_milling", SagMillingRecipe.CODEC);

    public record RecipeTypeSerializerPair<R extends Recipe<?>>(Supplier<RecipeType<R>> type, Supplier<RecipeSerializer<R>> serializer) {
    }

    private static <R extends Recipe<?>> RecipeTypeSerializerPair<R> register(String name, MapCodec<R> codec) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("enderio", name);
        RecipeType<R> type = Registry.register(BuiltInRegistries.RECIPE_TYPE, id, new RecipeType<R>() {});
        RecipeSerializer<R> serializer = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, id, new RecipeSerializer<R>() {
            @Override
            public MapCodec<R> codec() {
                return codec;
            }

            @Override
            public StreamCodec<RegistryFriendlyByteBuf, R> streamCodec() {
                return null; // the host sends no recipes to its client
            }
        });
        return new RecipeTypeSerializerPair<>(() -> type, () -> serializer);
    }
}
