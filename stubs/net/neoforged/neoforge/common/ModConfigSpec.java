// Stand-in for NeoForge 21.1 net.neoforged.neoforge.common.ModConfigSpec: only the members this project calls.
package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;
    private java.nio.file.Path file;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setFile(java.nio.file.Path file) {
        this.file = file;
    }

    /** Writes the values to the config's file, key = value lines (text quoted), as the toml NeoForge writes. */
    public void save() {
        if (file == null) return;
        StringBuilder text = new StringBuilder();
        values.forEach((path, value) -> {
            Object current = value.get();
            text.append(path).append(" = ").append(current instanceof String ? "\"" + current + "\"" : String.valueOf(current)).append('\n');
        });
        try {
            java.nio.file.Files.createDirectories(file.getParent());
            java.nio.file.Files.writeString(file, text);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public void acceptConfig(Map<String, String> config) {
        loaded = config != null;
        values.forEach((path, value) -> value.load(config == null ? null : config.get(path)));
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * This stub returns the builder without marking the next value; NeoForge flags that value
         * as needing a world restart to take effect.
         */
        public Builder worldRestart() {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, java.util.function.Predicate<Object> validator) {
            return add(new ConfigValue<>(path, defaultValue, raw -> validator.test(raw) ? (T) raw : null));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(path, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.put(value.path, value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String path;
        private final T defaultValue;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String path, T defaultValue, Function<String, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parser = parser;
        }

        @Override
        public T get() {
            // Before any config is loaded this stub returns the default, unlike NeoForge, which
            // throws an IllegalStateException.
            return value == null ? defaultValue : value;
        }

        public void set(T value) {
            this.value = value;
        }

        // An absent, unreadable or out-of-range entry is corrected to the default, as NeoForge does.
        void load(String raw) {
            T parsed = null;
            try {
                parsed = raw == null ? null : parser.apply(raw);
            } catch (RuntimeException ignored) {
            }
            value = parsed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw.equals("true") ? Boolean.TRUE : raw.equals("false") ? Boolean.FALSE : null);
        }
    }

    public static class EnumValue<V extends Enum<V>> extends ConfigValue<V> {
        EnumValue(String path, V defaultValue) {
            super(path, defaultValue, raw -> Enum.valueOf(defaultValue.getDeclaringClass(), raw));
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> {
                int parsed = Integer.parseInt(raw);
                return parsed < min || parsed > max ? null : parsed;
            });
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(String path, long defaultValue, long min, long max) {
            super(path, defaultValue, raw -> {
                long parsed = Long.parseLong(raw);
                return parsed < min || parsed > max ? null : parsed;
            });
        }
    }
}
