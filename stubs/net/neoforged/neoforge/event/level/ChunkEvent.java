// Stand-in for NeoForge 21.1 net.neoforged.neoforge.event.level.ChunkEvent: only the members this project calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk, LevelAccessor level) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        /**
         * newChunk is dropped here; NeoForge keeps it for isNewChunk.
         */
        public Load(LevelChunk chunk, boolean newChunk) {
            super(chunk, chunk.getLevel());
        }

        @Override
        public LevelChunk getChunk() {
            return (LevelChunk) super.getChunk();
        }
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelChunk chunk) {
            super(chunk, chunk.getLevel());
        }

        @Override
        public LevelChunk getChunk() {
            return (LevelChunk) super.getChunk();
        }
    }
}
