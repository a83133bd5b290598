// Stand-in for Minecraft 1.21.1 net.minecraft.core.component.DataComponentPatch: only the members this project calls.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private static final String REMOVED_PREFIX = "!";
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            List<Pair<T, T>> entries = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : input.map.entrySet()) {
                DataComponentType type = entry.getKey();
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                // This stub silently skips unregistered types as well as those without a codec,
                // unlike Minecraft, where encoding an unregistered type gives an error.
                if (type.codec() == null || id == null) {
                    continue;
                }
                if (entry.getValue().isEmpty()) {
                    entries.add(Pair.of(ops.createString(REMOVED_PREFIX + id), ops.createMap(Stream.empty())));
                } else {
                    DataResult<T> value = type.codec().encodeStart(ops, entry.getValue().get());
                    if (value.isError()) {
                        return value;
                    }
                    entries.add(Pair.of(ops.createString(id.toString()), value.getOrThrow()));
                }
            }
            return DataResult.success(ops.createMap(entries.stream()));
        }

        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            // The component types register themselves when DataComponents is first used.
            DataComponents.CUSTOM_DATA.codec();
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Optional<?>> map = new HashMap<>();
                for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                    DataResult<String> name = ops.getStringValue(entry.getFirst());
                    if (name.isError()) {
                        return name.map(ignored -> null);
                    }
                    String key = name.getOrThrow();
                    boolean removed = key.startsWith(REMOVED_PREFIX);
                    ResourceLocation id = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null || type.codec() == null) {
                        return DataResult.error(() -> "No component with type: '" + key + "'");
                    }
                    if (removed) {
                        map.put(type, Optional.empty());
                    } else {
                        DataResult<?> value = type.codec().parse(ops, entry.getSecond());
                        if (value.isError()) {
                            return value.map(ignored -> null);
                        }
                        map.put(type, Optional.of(value.getOrThrow()));
                    }
                }
                // This stub gives ops.empty() as the remaining input, unlike Minecraft's map
                // codec, which returns the input it was given.
                return DataResult.success(Pair.of(new DataComponentPatch(map), ops.empty()));
            });
        }
    };
    private final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableMap(map).entrySet();
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && patch.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        // This stub prints the backing map with its Optional values, unlike Minecraft, which
        // prints the entries inside braces as type=>value, and a removed type as !type.
        return "DataComponentPatch" + map;
    }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new HashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(new HashMap<>(map));
        }
    }
}
