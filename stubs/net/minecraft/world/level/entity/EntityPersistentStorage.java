// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.entity.EntityPersistentStorage: only the members this project calls.
package net.minecraft.world.level.entity;

public interface EntityPersistentStorage<T> extends AutoCloseable {
    void flush(boolean synchronize);

    @Override
    default void close() {
    }
}
