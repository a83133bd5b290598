// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.StateDefinition: only the members this project calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/** The properties of an owner and its states, one shared instance per combination of values. */
public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final S any;

    private StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = Collections.unmodifiableMap(properties);
        this.factory = factory;
        Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        for (Property<?> property : properties.values()) defaults.put(property, property.getPossibleValues().get(0));
        this.any = state(defaults);
    }

    public S any() {
        return any;
    }

    public Property<?> getProperty(String name) {
        return properties.get(name);
    }

    /** The shared state for these values (every property of the definition present). */
    S state(Map<Property<?>, Comparable<?>> values) {
        // States are created on first request here; Minecraft creates every combination of values
        // when the definition is built.
        return states.computeIfAbsent(Collections.unmodifiableMap(new LinkedHashMap<>(values)),
            key -> factory.create(owner, key, this));
    }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                // Only duplicate names are checked; Minecraft's builder also rejects badly formed
                // property or value names and properties with fewer than two values.
                if (properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property: " + property.getName());
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new LinkedHashMap<>(properties), factory);
        }
    }
}
