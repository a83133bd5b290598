// Stand-in for Minecraft 1.21.1 net.minecraft.core.component.DataComponentMap: only the members this project calls.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public interface DataComponentMap {
    DataComponentMap EMPTY = new Builder.SimpleMap(Map.of());
    Codec<DataComponentMap> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(DataComponentMap input, DynamicOps<T> ops, T prefix) {
            DataComponentPatch.Builder patch = DataComponentPatch.builder();
            for (DataComponentType<?> type : input.keySet()) {
                set(patch, type, input);
            }
            return DataComponentPatch.CODEC.encode(patch.build(), ops, prefix);
        }

        private <V> void set(DataComponentPatch.Builder patch, DataComponentType<V> type, DataComponentMap input) {
            patch.set(type, input.get(type));
        }

        @Override
        public <T> DataResult<Pair<DataComponentMap, T>> decode(DynamicOps<T> ops, T input) {
            return DataComponentPatch.CODEC.decode(ops, input).flatMap(pair -> {
                Builder builder = builder();
                for (Map.Entry<DataComponentType<?>, java.util.Optional<?>> entry : pair.getFirst().entrySet()) {
                    if (entry.getValue().isEmpty()) {
                        return DataResult.error(() -> "Removed component in a component map: " + entry.getKey());
                    }
                    builder.map.put(entry.getKey(), entry.getValue().get());
                }
                return DataResult.success(Pair.of(builder.build(), pair.getSecond()));
            });
        }
    };

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default boolean isEmpty() {
        return keySet().isEmpty();
    }

    static Builder builder() {
        return new Builder();
    }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new IdentityHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) {
                map.remove(type);
            } else {
                map.put(type, value);
            }
            return this;
        }

        public Builder addAll(DataComponentMap components) {
            for (DataComponentType<?> type : components.keySet()) {
                map.put(type, components.get(type));
            }
            return this;
        }

        public DataComponentMap build() {
            return new SimpleMap(new IdentityHashMap<>(map));
        }

        record SimpleMap(Map<DataComponentType<?>, Object> map) implements DataComponentMap {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(DataComponentType<? extends T> type) {
                return (T) map.get(type);
            }

            @Override
            public Set<DataComponentType<?>> keySet() {
                return Collections.unmodifiableSet(map.keySet());
            }
        }
    }
}
