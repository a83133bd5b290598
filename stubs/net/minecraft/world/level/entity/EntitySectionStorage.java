// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.entity.EntitySectionStorage: only the members this project calls.
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.world.entity.Entity;

/** Groups the level's live entities into sections by their current position. */
public class EntitySectionStorage<T extends Entity> {
    private final Supplier<Iterable<T>> entities;

    public EntitySectionStorage(Supplier<Iterable<T>> entities) {
        this.entities = entities;
    }

    public Stream<EntitySection<T>> getExistingSectionsInChunk(long chunk) {
        Map<Integer, List<T>> sections = new TreeMap<>();
        for (T entity : entities.get()) {
            if (entity.isRemoved() || entity.chunkPosition().toLong() != chunk) continue;
            sections.computeIfAbsent(entity.blockPosition().getY() >> 4, y -> new ArrayList<>()).add(entity);
        }
        return sections.values().stream().map(EntitySection::new);
    }
}
