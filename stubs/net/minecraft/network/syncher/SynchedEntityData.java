// Stand-in for Minecraft 1.21.1 net.minecraft.network.syncher.SynchedEntityData: only the members this project calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<Integer, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        return values.containsKey(key.id()) ? (T) values.get(key.id()) : key.defaultValue();
    }
}
