// Stand-in for Minecraft 1.21.1 net.minecraft.core.RegistryAccess: only the members this project calls.
package net.minecraft.core;

import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    Stream<RegistryEntry<?>> registries();

    @SuppressWarnings({"unchecked", "rawtypes"})
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<E> registry = (Registry<E>) registries.get(key.location());
                if (registry == null) {
                    throw new IllegalStateException("Missing registry: " + key);
                }
                return registry;
            }

            @Override
            public Stream<RegistryEntry<?>> registries() {
                return registries.holders().map(holder -> new RegistryEntry(holder.value().key(), holder.value()));
            }
        };
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
    }
}
