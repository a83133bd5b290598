// Stand-in for NeoForge 21.1 net.neoforged.neoforge.common.crafting.SizedIngredient: only the members this project calls.
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** An ingredient with a count: a stack matches when the ingredient accepts it and it holds at least that many. */
public final class SizedIngredient {
    private static final Codec<Integer> POSITIVE_INT = Codec.intRange(1, Integer.MAX_VALUE);
    /** The ingredient's own fields plus "count" (default 1), e.g. {"item": "minecraft:iron_ingot", "count": 2}. */
    public static final Codec<SizedIngredient> FLAT_CODEC = new MapCodec<SizedIngredient>() {
        @Override
        public <T> DataResult<SizedIngredient> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Ingredient.MAP_CODEC_NONEMPTY.decode(ops, input).flatMap(ingredient ->
                    POSITIVE_INT.optionalFieldOf("count", 1).decode(ops, input).map(count -> new SizedIngredient(ingredient, count)));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(SizedIngredient input, DynamicOps<T> ops, Map<String, T> prefix) {
            return Ingredient.MAP_CODEC_NONEMPTY.encode(input.ingredient, ops, prefix)
                    .flatMap(fields -> POSITIVE_INT.fieldOf("count").encode(input.count, ops, fields));
        }
    }.codec();
    public static final StreamCodec<RegistryFriendlyByteBuf, SizedIngredient> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, value.ingredient);
                buffer.writeVarInt(value.count);
            },
            buffer -> new SizedIngredient(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer), buffer.readVarInt()));

    private final Ingredient ingredient;
    private final int count;

    public SizedIngredient(Ingredient ingredient, int count) {
        if (count <= 0) throw new IllegalArgumentException("Size must be positive");
        this.ingredient = ingredient;
        this.count = count;
    }

    public Ingredient ingredient() {
        return ingredient;
    }

    public int count() {
        return count;
    }

    public ItemStack[] getItems() {
        ItemStack[] items = ingredient.getItems();
        for (int i = 0; i < items.length; i++) items[i] = items[i].copyWithCount(count);
        return items;
    }

    public boolean test(ItemStack stack) {
        return ingredient.test(stack) && stack.getCount() >= count;
    }
}
