// Stand-in for NeoForge 21.1 net.neoforged.fml.ModList: only the members this project calls.
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private List<ModContainer> mods = List.of();

    /**
     * Here the list always exists and starts with no mods until setLoadedMods runs, whereas
     * NeoForge's ModList.get() gives null until the loader has built the list.
     */
    public static ModList get() {
        return INSTANCE;
    }

    public void setLoadedMods(List<ModContainer> modContainers) {
        mods = List.copyOf(modContainers);
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(container -> container.getModId().equals(modId)).findFirst();
    }

    public List<IModInfo> getMods() {
        return mods.stream().map(ModContainer::getModInfo).toList();
    }
}
