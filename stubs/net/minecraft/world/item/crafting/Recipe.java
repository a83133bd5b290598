// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.Recipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    // Dispatches on the "type" field to the codec of the recipe's serializer.
    Codec<Recipe<?>> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <O> DataResult<O> encode(Recipe<?> recipe, DynamicOps<O> ops, O prefix) {
            ResourceLocation type = BuiltInRegistries.RECIPE_SERIALIZER.getKey(recipe.getSerializer());
            if (type == null) {
                return DataResult.error(() -> "Unregistered recipe serializer for " + recipe);
            }
            Map<String, O> fields = new LinkedHashMap<>();
            fields.put("type", ops.createString(type.toString()));
            return ((MapCodec<Recipe<?>>) recipe.getSerializer().codec()).encode(recipe, ops, fields).map(map -> ops.createMap(
                map.entrySet().stream().map(entry -> Pair.of(ops.createString(entry.getKey()), entry.getValue()))));
        }

        @Override
        public <O> DataResult<Pair<Recipe<?>, O>> decode(DynamicOps<O> ops, O input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<String, O> fields = new LinkedHashMap<>();
                entries.forEach(entry -> ops.getStringValue(entry.getFirst()).result().ifPresent(key -> fields.put(key, entry.getSecond())));
                ResourceLocation type = fields.containsKey("type")
                    ? ops.getStringValue(fields.get("type")).result().map(ResourceLocation::tryParse).orElse(null) : null;
                RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(type);
                if (serializer == null) {
                    return DataResult.error(() -> "Unknown recipe serializer " + type);
                }
                return serializer.codec().decode(ops, fields).map(recipe -> Pair.of((Recipe<?>) recipe, input));
            });
        }
    };

    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    ItemStack getResultItem(HolderLookup.Provider registries);

    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < remaining.size(); i++) {
            remaining.set(i, input.getItem(i).getCraftingRemainingItem());
        }
        return remaining;
    }

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    default boolean isSpecial() {
        return false;
    }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
