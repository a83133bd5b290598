// Stand-in for NeoForge 21.1 net.neoforged.fml.config.IConfigSpec: only the members this project calls.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    /** Takes the values read from the config file (key to raw text), or null when the config is unloaded. */
    void acceptConfig(Map<String, String> config);

    /** The file the config is read from and saved to. */
    default void setFile(java.nio.file.Path file) {
    }
}
