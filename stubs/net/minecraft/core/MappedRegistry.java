// Stand-in for Minecraft 1.21.1 net.minecraft.core.MappedRegistry: only the members this project calls.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Lifecycle;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> unregisteredIntrusiveHolders = new IdentityHashMap<>();
    private Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    /**
     * The lifecycle argument is ignored in this stub, whereas Minecraft's registry keeps it.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this.key = key;
    }

    /**
     * This stub has no frozen state, so registering always succeeds apart from duplicates, unlike
     * Minecraft, which throws once the registry is frozen.
     */
    Holder.Reference<T> register(ResourceKey<T> id, T value) {
        if (byLocation.containsKey(id.location())) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = unregisteredIntrusiveHolders.remove(value);
        if (holder == null) {
            holder = new Holder.Reference<>(id, value);
        } else {
            holder.bindKey(id);
        }
        byLocation.put(id.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byLocation.get(id)).map(Holder.Reference::value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    /**
     * This stub makes an intrusive holder for any registry, unlike Minecraft, which throws for
     * registries built without intrusive holders.
     */
    @Override
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        return unregisteredIntrusiveHolders.computeIfAbsent(value, ignored -> new Holder.Reference<>(null, value));
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return byLocation.values().stream();
    }

    @Override
    public Stream<Pair<TagKey<T>, HolderSet.Named<T>>> getTags() {
        return tags.entrySet().stream().map(entry -> Pair.of(entry.getKey(), entry.getValue()));
    }

    @Override
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new IdentityHashMap<>();
        byLocation.values().forEach(holder -> byHolder.put(holder, new HashSet<>()));
        Map<TagKey<T>, HolderSet.Named<T>> bound = new LinkedHashMap<>();
        newTags.forEach((tag, members) -> {
            bound.put(tag, new HolderSet.Named<>(tag, members));
            for (Holder<T> member : members) {
                // Direct holders and holders from another registry are skipped here, whereas
                // Minecraft throws IllegalStateException for both.
                if (member instanceof Holder.Reference<T> reference && byHolder.containsKey(reference)) {
                    byHolder.get(reference).add(tag);
                }
            }
        });
        byHolder.forEach(Holder.Reference::bindTags);
        tags = bound;
    }

    @Override
    public Iterator<T> iterator() {
        return byLocation.values().stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
