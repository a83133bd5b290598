// Stand-in for NeoForge 21.1 net.neoforged.neoforge.event.level.ChunkDataEvent: only the members this project calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Posted when chunk data is read or written; Save carries the tag about to be stored. */
public abstract class ChunkDataEvent extends ChunkEvent {
    protected ChunkDataEvent(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
        super(chunk, level);
    }

    public static class Save extends ChunkDataEvent {
        public Save(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
            super(chunk, level, data);
        }
    }
}
