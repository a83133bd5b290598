// Stand-in for PneumaticCraft: Repressurized 8.2.23 me.desht.pneumaticcraft.common.registry.ModRecipeTypes: only the members this project calls.
package me.desht.pneumaticcraft.common.registry;

import com.mojang.serialization.MapCodec;
import java.util.List;
import me.desht.pneumaticcraft.common.recipes.machine.ThermoPlantRecipeImpl;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public final class ModRecipeTypes {
    /**
     * Registered directly when this class loads, while PneumaticCraft registers its recipe types
     * through deferred registers.
     */
    public static final RecipeType<ThermoPlantRecipeImpl> THERMO_PLANT = Registry.register(BuiltInRegistries.RECIPE_TYPE,
        ResourceLocation.fromNamespaceAndPath("pneumaticcraft", "thermo_plant"), new RecipeType<>() {
            @Override
            public String toString() {
                return "pneumaticcraft:thermo_plant";
            }
        });
    public static final RecipeSerializer<ThermoPlantRecipeImpl> THERMO_PLANT_SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
        ResourceLocation.fromNamespaceAndPath("pneumaticcraft", "thermo_plant"), new RecipeSerializer<>() {
            @Override
            public MapCodec<ThermoPlantRecipeImpl> codec() {
                return ThermoPlantRecipeImpl.CODEC;
            }

            // Recipes are not sent to a client in this stand-in.
            @Override
            public StreamCodec<RegistryFriendlyByteBuf, ThermoPlantRecipeImpl> streamCodec() {
                return null;
            }
        });

    private ModRecipeTypes() {
    }

    public static List<RecipeHolder<ThermoPlantRecipeImpl>> getRecipes(Level level, RecipeType<ThermoPlantRecipeImpl> type) {
        return level.getRecipeManager().getAllRecipesFor(type);
    }
}
