// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.Ingredient: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    // One value object: {"item": id} or {"tag": id}.
    public static final MapCodec<Ingredient> MAP_CODEC_NONEMPTY = new MapCodec<>() {
        @Override
        public <T> DataResult<Ingredient> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Ingredient.decodeValue(ops, input).map(value -> new Ingredient(List.of(value)));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(Ingredient ingredient, DynamicOps<T> ops, Map<String, T> prefix) {
            if (ingredient.values.size() != 1) {
                return DataResult.error(() -> "Expected a single ingredient value");
            }
            prefix.putAll(ingredient.values.get(0).encode(ops));
            return DataResult.success(prefix);
        }
    };
    // A value object or a list of them; an empty list is the empty ingredient.
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Ingredient ingredient, DynamicOps<T> ops, T prefix) {
            List<T> values = ingredient.values.stream().map(value -> value.toMap(ops)).toList();
            return DataResult.success(values.size() == 1 ? values.get(0) : ops.createList(values.stream()));
        }

        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Stream<T>> list = ops.getStream(input);
            List<T> elements = list.isError() ? List.of(input) : list.getOrThrow().toList();
            List<Value> values = new ArrayList<>();
            for (T element : elements) {
                DataResult<Value> value = ops.getMapValues(element).flatMap(entries -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    entries.forEach(entry -> ops.getStringValue(entry.getFirst()).result().ifPresent(key -> fields.put(key, entry.getSecond())));
                    return Ingredient.decodeValue(ops, fields);
                });
                if (value.isError()) {
                    return value.map(ignored -> null);
                }
                values.add(value.getOrThrow());
            }
            return DataResult.success(Pair.of(new Ingredient(values), ops.empty()));
        }
    };
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(ingredient -> ingredient.isEmpty()
        ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(ingredient));
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Ingredient decode(RegistryFriendlyByteBuf buffer) {
            int size = buffer.readVarInt();
            List<Value> values = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                values.add(new ItemValue(ItemStack.STREAM_CODEC.decode(buffer)));
            }
            return new Ingredient(values);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, Ingredient ingredient) {
            ItemStack[] items = ingredient.getItems();
            buffer.writeVarInt(items.length);
            for (ItemStack item : items) {
                ItemStack.STREAM_CODEC.encode(buffer, item);
            }
        }
    };
    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(stack -> !stack.isEmpty()).map(stack -> (Value) new ItemValue(stack)).toList());
    }

    private static <T> DataResult<Value> decodeValue(DynamicOps<T> ops, Map<String, T> fields) {
        if (fields.containsKey("item") == fields.containsKey("tag")) {
            return DataResult.error(() -> "An ingredient entry needs either a tag or an item");
        }
        if (fields.containsKey("tag")) {
            return ops.getStringValue(fields.get("tag")).map(id -> new TagValue(TagKey.create(Registries.ITEM, ResourceLocation.parse(id))));
        }
        return ops.getStringValue(fields.get("item")).flatMap(id -> {
            Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElse(Items.AIR);
            return item == Items.AIR ? DataResult.error(() -> "Unknown item " + id) : DataResult.success(new ItemValue(new ItemStack(item)));
        });
    }

    public ItemStack[] getItems() {
        // Rebuilds the array from the values on every call, whereas the game's Ingredient builds
        // it once on first use and returns that cached array afterwards.
        return values.stream().flatMap(value -> value.getItems().stream()).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (isEmpty()) {
            return stack.isEmpty();
        }
        for (ItemStack item : getItems()) {
            if (item.is(stack.getItem())) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    // NeoForge: an ingredient whose values resolve to no item at all.
    public boolean hasNoItems() {
        return getItems().length == 0;
    }

    // NeoForge: only the vanilla item and tag values exist in this stand-in.
    public boolean isCustom() {
        return false;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ingredient ingredient && values.equals(ingredient.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    public interface Value {
        List<ItemStack> getItems();

        <T> Map<String, T> encode(DynamicOps<T> ops);

        default <T> T toMap(DynamicOps<T> ops) {
            return ops.createMap(encode(ops).entrySet().stream().map(entry -> Pair.of(ops.createString(entry.getKey()), entry.getValue())));
        }
    }

    public record ItemValue(ItemStack item) implements Value {
        @Override
        public List<ItemStack> getItems() {
            return List.of(item);
        }

        @Override
        public <T> Map<String, T> encode(DynamicOps<T> ops) {
            return Map.of("item", ops.createString(BuiltInRegistries.ITEM.getKey(item.getItem()).toString()));
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ItemValue value && ItemStack.matches(item, value.item);
        }

        @Override
        public int hashCode() {
            return item.getItem().hashCode();
        }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public List<ItemStack> getItems() {
            // A tag with no items gives an empty list here, whereas NeoForge returns a single
            // barrier stack named after the empty tag, which its hasNoItems looks for.
            return BuiltInRegistries.ITEM.getTags()
                .filter(pair -> pair.getFirst().equals(tag))
                .flatMap(pair -> pair.getSecond().stream())
                .map(holder -> new ItemStack(holder.value()))
                .toList();
        }

        @Override
        public <T> Map<String, T> encode(DynamicOps<T> ops) {
            return Map.of("tag", ops.createString(tag.location().toString()));
        }
    }
}
