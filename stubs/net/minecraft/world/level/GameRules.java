// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.GameRules: only the members this project calls.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Function<Key<?>, Value<?>>> DEFAULTS = new LinkedHashMap<>();
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = bool("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = bool("keepInventory", false);
    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = bool("doWeatherCycle", true);
    public static final Key<IntegerValue> RULE_SPAWN_RADIUS = integer("spawnRadius", 10);
    public static final Key<IntegerValue> RULE_SPAWN_CHUNK_RADIUS = integer("spawnChunkRadius", 2);

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        DEFAULTS.forEach((key, factory) -> rules.put(key, factory.apply(key)));
    }

    private static Key<BooleanValue> bool(String id, boolean initial) {
        Key<BooleanValue> key = new Key<>(id);
        DEFAULTS.put(key, k -> new BooleanValue(initial));
        return key;
    }

    private static Key<IntegerValue> integer(String id, int initial) {
        Key<IntegerValue> key = new Key<>(id);
        DEFAULTS.put(key, k -> new IntegerValue(initial));
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * This and IntegerValue.set ignore the server, so no change callback runs; the game's set
         * calls the rule's callback when a server is given.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        public void set(int value, MinecraftServer server) {
            this.value = value;
        }
    }
}
