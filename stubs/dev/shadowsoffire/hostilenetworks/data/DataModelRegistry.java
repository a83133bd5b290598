// Stand-in for Hostile Neural Networks 6.5.1 dev.shadowsoffire.hostilenetworks.data.DataModelRegistry: only the members this project calls.
package dev.shadowsoffire.hostilenetworks.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import dev.shadowsoffire.placebo.reload.DynamicHolder;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** The data models of the data packs, data/<namespace>/data_models/<path>.json, read again at each server start. */
public final class DataModelRegistry {
    public static final DataModelRegistry INSTANCE = new DataModelRegistry();
    private Map<ResourceLocation, DataModel> models = Map.of();

    public Set<ResourceLocation> getKeys() {
        return models.keySet();
    }

    public DataModel getValue(ResourceLocation id) {
        return models.get(id);
    }

    public DynamicHolder<DataModel> holder(ResourceLocation id) {
        return new DynamicHolder<>(id, this::getValue);
    }

    /** Each file: {"fabricator_drops": [{"id": "minecraft:gunpowder", "count": 16}, ...]}. */
    public void reload() {
        Map<ResourceLocation, DataModel> loaded = new LinkedHashMap<>();
        try {
            // Reads only the /data folder found beside this class, not the loaded data packs that
            // the mod's registry reads on reload.
            Path data = Path.of(DataModelRegistry.class.getResource("/data").toURI());
            try (var namespaces = Files.list(data)) {
                for (Path folder : namespaces.map(it -> it.resolve("data_models")).filter(Files::isDirectory).toList()) {
                    try (var files = Files.list(folder)) {
                        for (Path file : files.filter(it -> it.toString().endsWith(".json")).toList()) {
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(folder.getParent().getFileName().toString(),
                                file.getFileName().toString().replaceFirst("\\.json$", ""));
                            List<ItemStack> drops = new ArrayList<>();
                            // Only fabricator_drops is read, while the mod's data model files
                            // carry many more fields.
                            for (JsonElement drop : JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("fabricator_drops")) {
                                drops.add(ItemStack.CODEC.parse(JsonOps.INSTANCE, drop).getOrThrow());
                            }
                            loaded.put(id, new DataModel(id, List.copyOf(drops)));
                        }
                    }
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        } catch (URISyntaxException failure) {
            throw new IllegalStateException(failure);
        }
        models = loaded;
    }
}
