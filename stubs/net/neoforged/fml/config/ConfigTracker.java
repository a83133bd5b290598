// Stand-in for NeoForge 21.1 net.neoforged.fml.config.ConfigTracker: only the members the host example calls.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.neoforged.fml.ModContainer;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();

    public ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container) {
        ModConfig config = new ModConfig(type, spec, container);
        configs.add(config);
        return config;
    }

    /** Reads each config of this type from its toml file in the folder (plain key = value lines); missing keys keep defaults. */
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configs) {
            if (config.getType() != type) continue;
            Map<String, String> values = new HashMap<>();
            Path file = configBasePath.resolve(config.getFileName());
            try {
                if (Files.exists(file)) {
                    for (String line : Files.readAllLines(file)) {
                        String text = line.strip();
                        int equals = text.indexOf('=');
                        // Table headers are skipped, so a key under a section is stored by its
                        // bare name rather than the dotted path NeoForge's TOML parser gives. A
                        // missing file is not written out with defaults.
                        if (text.isEmpty() || text.startsWith("#") || text.startsWith("[") || equals < 0) continue;
                        values.put(unquote(text.substring(0, equals)), unquote(text.substring(equals + 1)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            config.getSpec().setFile(file);
            config.getSpec().acceptConfig(values);
        }
    }

    private static String unquote(String text) {
        String value = text.strip();
        return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }
}
