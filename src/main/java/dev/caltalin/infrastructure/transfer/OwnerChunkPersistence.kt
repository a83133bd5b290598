/*
 * Serializes a loaded chunk and writes it through the chunk map, waiting for the write to finish,
 * then reads the stored NBT back. save requires the server thread and a loaded chunk. read returns
 * null when nothing is stored.
 */
package dev.caltalin.infrastructure.transfer

import dev.caltalin.api.platform.LoadedBlockAccess
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.chunk.storage.ChunkSerializer
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.level.ChunkDataEvent
import java.util.Optional

/** Writes a loaded chunk's NBT through the chunk map and reads it back. */
internal object OwnerChunkPersistence {
    fun save(level: ServerLevel, position: BlockPos) {
        // shr 4 turns block coordinates into chunk coordinates, so x = 37 gives chunk 2.
        check(level.server.isSameThread && level.chunkSource.hasChunk(position.x shr 4, position.z shr 4))
        val chunk = LoadedBlockAccess.chunk(level, position)
            ?: error("Resource owner chunk is no longer loaded")
        val tag = ChunkSerializer.write(level, chunk)
        // Posting the save event lets listeners add their data to the tag before it is written, as
        // in a normal chunk save.
        NeoForge.EVENT_BUS.post(ChunkDataEvent.Save(chunk, level, tag))
        // join blocks until the write completes, so a following read sees this data.
        level.chunkSource.chunkMap.write(chunk.pos, tag).join()
        level.chunkSource.chunkMap.flushWorker()
    }

    fun read(level: ServerLevel, position: BlockPos): CompoundTag? {
        // An empty result becomes null, which flush treats as an error.
        @Suppress("UNCHECKED_CAST")
        return (level.chunkSource.chunkMap.read(ChunkPos(position)).join() as Optional<CompoundTag>).orElse(null)
    }
}
