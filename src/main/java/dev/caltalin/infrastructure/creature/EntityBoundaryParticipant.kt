/*
 * Ties one live entity in one chunk to a transfer boundary. It records a receipt UUID in the
 * entity's persistent data, forces the chunk's entities to disk, and checks that the same receipt
 * reads back from storage. prepare confirms the entity is the level's tracked instance, builds the
 * participant and flushes at once, so disk matches memory before use. evidence needs no live
 * entity: it parses the owner identity and reads the saved chunk. It reports the stored receipt,
 * Receipt(null) when no marker exists, or Unavailable when any step cannot be resolved.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.application.transfer.BoundaryEvidence
import dev.caltalin.application.transfer.BoundaryOwner
import dev.caltalin.application.transfer.BoundaryParticipant
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.level.ChunkPos

internal class EntityBoundaryParticipant private constructor(
  private val level: ServerLevel,
  private val chunk: ChunkPos,
  private val id: UUID,
) : BoundaryParticipant {
  // Identity is "<dimension>|<packed chunk>|<entity UUID>".
  override val owner = BoundaryOwner(
    KIND,
    "${level.dimension().location()}|${chunk.toLong()}|$id",
  )

  /**
   * Looks the entity up again on every call. It throws IllegalStateException if the entity is
   * missing or removed, has moved to another chunk, or the chunk is not ready, so receipt, mark
   * and flush only act on the entity this participant was built for.
   */
  private fun entity(): Entity =
    checkNotNull(level.getEntity(id)).also {
      check(!it.isRemoved && it.chunkPosition() == chunk && EntityChunkPersistence.ready(level, chunk))
    }

  /**
   * getCompound gives an empty tag for a missing key, so takeIf turns an absent marker into null.
   */
  override fun receipt() =
    entity().persistentData.getCompound(KEY)
      .takeIf { it.hasUUID("receipt") }
      ?.getUUID("receipt")

  override fun mark(receipt: UUID) {
    // Replaces any earlier marker whole; version 1 is the only version evidence accepts.
    entity().persistentData.put(KEY, CompoundTag().apply {
      putInt("version", 1)
      putUUID("receipt", receipt)
    })
  }

  /**
   * Reads the in-memory receipt before saving and compares it with what evidence reads from disk.
   * For example, if memory holds receipt R but the file still holds an older value, check throws.
   */
  override fun flush() {
    val expected = receipt()
    EntityChunkPersistence.save(level, chunk)
    check(evidence(level.server, owner) == BoundaryEvidence.Receipt(expected))
  }

  companion object {
    const val KIND = "minecraft:entity"
    const val KEY = "nexus_creature_boundary"

    fun prepare(level: ServerLevel, entity: Entity): EntityBoundaryParticipant {
      // Rejects an entity object that is not the one the level currently tracks under its UUID.
      check(level.getEntity(entity.uuid) === entity)
      return EntityBoundaryParticipant(level, entity.chunkPosition(), entity.uuid).also { it.flush() }
    }

    fun evidence(server: MinecraftServer, owner: BoundaryOwner): BoundaryEvidence {
      if (owner.kind != KIND) return BoundaryEvidence.Unavailable
      val fields = owner.identity.split('|')
      if (fields.size != 3) return BoundaryEvidence.Unavailable
      val level = server.allLevels.firstOrNull { it.dimension().location().toString() == fields[0] }
        ?: return BoundaryEvidence.Unavailable
      val chunkValue = fields[1].toLongOrNull() ?: return BoundaryEvidence.Unavailable
      val chunk = ChunkPos(chunkValue)
      val id = try {
        UUID.fromString(fields[2])
      } catch (e: IllegalArgumentException) {
        return BoundaryEvidence.Unavailable
      }
      val saved = EntityChunkPersistence.read(level, chunk) ?: return BoundaryEvidence.Unavailable
      val entities = saved.getList("Entities", 10) ?: return BoundaryEvidence.Unavailable
      // getList with type 10 asks for compound elements, which makes the cast hold.
      val candidates = entities.map { it as CompoundTag }
      // singleOrNull also gives Unavailable when the UUID appears more than once in the saved
      // list.
      val entity = candidates.singleOrNull { it.hasUUID("UUID") && it.getUUID("UUID") == id }
        ?: return BoundaryEvidence.Unavailable
      // Persistent data written by mark is saved under NeoForgeData, so the marker is read back
      // from there.
      val marker = entity.getCompound("NeoForgeData").getCompound(KEY)
      // An empty marker means the entity was saved without a receipt, which is distinct from
      // Unavailable.
      if (marker.isEmpty) return BoundaryEvidence.Receipt(null)
      return if (marker.getInt("version") == 1 && marker.hasUUID("receipt")) {
        BoundaryEvidence.Receipt(marker.getUUID("receipt"))
      } else BoundaryEvidence.Unavailable
    }
  }
}
