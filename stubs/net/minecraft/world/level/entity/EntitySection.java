// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.entity.EntitySection: only the members this project calls.
package net.minecraft.world.level.entity;

import java.util.List;
import java.util.stream.Stream;

/** The entities of one 16x16x16 section. */
public class EntitySection<T> {
    private final List<T> entities;

    public EntitySection(List<T> entities) {
        this.entities = List.copyOf(entities);
    }

    public Stream<T> getEntities() {
        return entities.stream();
    }
}
