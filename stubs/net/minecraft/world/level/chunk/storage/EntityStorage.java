// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.chunk.storage.EntityStorage: only the members this project calls.
package net.minecraft.world.level.chunk.storage;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityPersistentStorage;

/** Saved entities per chunk, kept in their own region folder. */
public class EntityStorage implements EntityPersistentStorage<Entity> {
    /**
     * Unlike Minecraft's, close() here leaves region storage open.
     */
    public final SimpleRegionStorage simpleRegionStorage;
    public final LongSet emptyChunks = new LongOpenHashSet();

    public EntityStorage(SimpleRegionStorage simpleRegionStorage) {
        this.simpleRegionStorage = simpleRegionStorage;
    }

    @Override
    public void flush(boolean synchronize) {
        simpleRegionStorage.synchronize(synchronize).join();
    }
}
