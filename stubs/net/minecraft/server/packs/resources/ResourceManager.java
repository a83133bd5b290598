// Stand-in for Minecraft 1.21.1 net.minecraft.server.packs.resources.ResourceManager: only the members this project calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** The client's resource packs: here the assets on the class path, assets/<namespace>/<path>. */
public interface ResourceManager extends ResourceProvider {
    ResourceManager CLASS_PATH = new ResourceManager() {
    };

    default InputStream open(ResourceLocation location) throws IOException {
        InputStream stream = ResourceManager.class.getResourceAsStream("/assets/" + location.getNamespace() + "/" + location.getPath());
        if (stream == null) throw new FileNotFoundException(location.toString());
        return stream;
    }

    default Resource getResourceOrThrow(ResourceLocation location) throws FileNotFoundException {
        if (ResourceManager.class.getResource("/assets/" + location.getNamespace() + "/" + location.getPath()) == null)
            throw new FileNotFoundException(location.toString());
        return new Resource(() -> open(location));
    }

    /**
     * Only the first /assets folder the class loader finds is listed, so namespaces in other
     * class-path entries are missed; the game gathers namespaces from every pack.
     */
    default Set<String> getNamespaces() {
        try (var folders = java.nio.file.Files.list(java.nio.file.Path.of(ResourceManager.class.getResource("/assets").toURI()))) {
            return folders.map(folder -> folder.getFileName().toString()).collect(java.util.stream.Collectors.toSet());
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
