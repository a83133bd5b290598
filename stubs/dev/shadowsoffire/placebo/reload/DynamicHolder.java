// Stand-in for Placebo (Hostile Neural Networks 6.5.1) dev.shadowsoffire.placebo.reload.DynamicHolder: only the members this project calls.
package dev.shadowsoffire.placebo.reload;

import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;

/** A reference by id to an entry of a data-driven registry; bound while the registry holds that id. */
public final class DynamicHolder<T> {
    private final ResourceLocation id;
    private final Function<ResourceLocation, T> lookup;

    public DynamicHolder(ResourceLocation id, Function<ResourceLocation, T> lookup) {
        this.id = id;
        this.lookup = lookup;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isBound() {
        return id != null && lookup.apply(id) != null;
    }

    public T get() {
        T value = id == null ? null : lookup.apply(id);
        if (value == null) throw new IllegalStateException("Unbound holder " + id);
        return value;
    }
}
