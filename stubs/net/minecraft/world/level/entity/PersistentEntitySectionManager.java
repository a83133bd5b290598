// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.entity.PersistentEntitySectionManager: only the members this project calls.
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongPredicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/** The entities of a level by UUID; an entity counts as loaded while its chunk is loaded. */
public class PersistentEntitySectionManager<T extends Entity> implements AutoCloseable {
    private final Map<UUID, T> known = new LinkedHashMap<>();
    public final EntityPersistentStorage<T> permanentStorage;
    public final EntitySectionStorage<T> sectionStorage;
    private final LongPredicate chunkLoaded;

    public PersistentEntitySectionManager(EntityPersistentStorage<T> permanentStorage, LongPredicate chunkLoaded) {
        this.permanentStorage = permanentStorage;
        this.chunkLoaded = chunkLoaded;
        this.sectionStorage = new EntitySectionStorage<>(this::all);
    }

    private Iterable<T> all() {
        known.values().removeIf(Entity::isRemoved);
        return new ArrayList<>(known.values());
    }

    public boolean addNewEntity(T entity) {
        if (known.containsKey(entity.getUUID()) && !known.get(entity.getUUID()).isRemoved()) return false;
        known.put(entity.getUUID(), entity);
        return true;
    }

    public T getEntity(UUID id) {
        T entity = known.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public List<T> getEntities() {
        List<T> list = new ArrayList<>();
        all().forEach(list::add);
        return list;
    }

    public boolean isLoaded(UUID id) {
        T entity = getEntity(id);
        return entity != null && chunkLoaded.test(entity.chunkPosition().toLong());
    }

    public boolean areEntitiesLoaded(long chunk) {
        return chunkLoaded.test(chunk);
    }

    public boolean canPositionTick(ChunkPos chunk) {
        return chunkLoaded.test(chunk.toLong());
    }

    public void saveAll() {
        // Only flushes storage, whereas the game first writes the entities of every loaded chunk
        // to storage.
        permanentStorage.flush(true);
    }

    @Override
    public void close() {
        // Closes without saving first, unlike the game, whose close calls saveAll.
        permanentStorage.close();
    }
}
