/*
 * Reads and writes the on-disk entity record for one chunk directly, outside the entity manager's
 * own save timing. ready requires the server thread and a chunk whose entities are loaded and can
 * tick. save serializes the chunk's savable entities into a payload with data version and
 * position, writes it, clears the empty-chunk mark, and waits for region storage to synchronize.
 * read blocks on storage and returns null when nothing is stored.
 */
package dev.caltalin.infrastructure.creature

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtUtils
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.chunk.storage.EntityStorage

internal object EntityChunkPersistence {
  fun ready(level: ServerLevel, chunk: ChunkPos): Boolean =
    level.server.isSameThread &&
      level.entityManager.areEntitiesLoaded(chunk.toLong()) &&
      level.entityManager.canPositionTick(chunk)

  fun read(level: ServerLevel, chunk: ChunkPos): CompoundTag? {
    val storage = level.entityManager.permanentStorage as EntityStorage
    return storage.simpleRegionStorage.read(chunk).join().orElse(null)
  }

  fun save(level: ServerLevel, chunk: ChunkPos) {
    if (!ready(level, chunk)) error("Entity chunk must be fully loaded and ticking")
    // Gathers entities from every existing section of the chunk, skipping those that opt out of
    // saving or whose type cannot serialize.
    val entities = level.entityManager.sectionStorage
      .getExistingSectionsInChunk(chunk.toLong())
      .flatMap { it.entities }
      .filter { it.shouldBeSaved() && it.type.canSerialize() }
      .toList()
    val list = ListTag()
    for (entity in entities) {
      check(!entity.isRemoved && entity.chunkPosition() == chunk)
      val values = CompoundTag()
      // Throwing here stops a partial entity list from being written.
      if (!entity.save(values)) error("Entity refused serialization: ${entity.uuid}")
      list.add(values)
    }
    val payload = NbtUtils.addCurrentDataVersion(CompoundTag()).apply {
      putIntArray("Position", intArrayOf(chunk.x, chunk.z))
      put("Entities", list)
    }
    val storage = level.entityManager.permanentStorage as EntityStorage
    storage.simpleRegionStorage.write(chunk, payload).join()
    // The chunk now has a written record, so it is dropped from the known-empty set.
    storage.emptyChunks.remove(chunk.toLong())
    // join blocks until the data is synchronized, so a caller can read it back right away.
    storage.simpleRegionStorage.synchronize(true).join()
  }
}
