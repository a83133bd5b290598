// Stand-in for Minecraft 1.21.1 net.minecraft.client.resources.language.ClientLanguage: only the members this project calls.
package net.minecraft.client.resources.language;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class ClientLanguage extends Language {
    private ClientLanguage(Map<String, String> translations) {
        super(translations);
    }

    /** Reads lang/<code>.json of every namespace, later languages over earlier ones. */
    public static ClientLanguage loadFrom(ResourceManager resources, List<String> languages, boolean defaultRightToLeft) {
        // The right-to-left flag is ignored in this stub; Minecraft keeps it as the language's
        // default text direction.
        Map<String, String> translations = new HashMap<>();
        for (String language : languages) {
            for (String namespace : resources.getNamespaces()) {
                try (InputStream stream = resources.open(ResourceLocation.fromNamespaceAndPath(namespace, "lang/" + language + ".json"))) {
                    JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                        .forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (java.io.FileNotFoundException missing) {
                    // A namespace without this language.
                } catch (IOException e) {
                    // A file that fails to read stops the load; Minecraft logs a warning and skips
                    // that file.
                    throw new UncheckedIOException(e);
                }
            }
        }
        return new ClientLanguage(translations);
    }
}
