/*
 * Moves a mob from the world into a stored creature record and back out again. capture snapshots
 * the mob, checks that the snapshot reloads as the same mob and fits the storage budget, then,
 * inside the boundary service's execute, stores the record, discards the mob and adds a marker
 * that carries the mob's UUID and MARKER_KEY. release returns null when any chunk, storage,
 * ownership, loaded-UUID, eligibility or placement check fails. Otherwise it places a marker
 * first, then inside execute swaps the marker for the restored mob and removes the record. Both
 * methods must run on the server thread.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.NbtSnapshotStore
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.WorldBoundaryService
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Marker
import net.minecraft.world.entity.Mob
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.phys.Vec3
import java.util.UUID

internal object CreatureTransfers {
    const val MARKER_KEY = "nexus_creature_transit"

    fun capture(
        level: ServerLevel,
        mob: Mob,
        binding: WorldProductionBinding,
        participantFactory: (ServerLevel, Entity) -> BoundaryParticipant = EntityBoundaryParticipant::prepare
    ): UUID {
        check(level.server.isSameThread && binding.executable)
        val data = CoreStorageData.get(level.server)
        // A creature already stored under this UUID blocks a second capture.
        check(data.available() && data.creatures.find(mob.uuid) == null)
        // The record goes to the smallest owner UUID, so the choice is deterministic; with no
        // owners, the capture fails before anything changes.
        val owner = CreatureNetworkAccess.owners(binding).minOrNull()
            ?: error("No powered creature owner")
        val snapshot = CreatureEligibility.snapshot(mob)
        // A copy is reloaded as a probe, so an unrestorable snapshot is rejected before the mob is
        // discarded.
        val probe = EntityType.loadEntityRecursive(snapshot.copy(), level) { it }
        check(probe is Mob && probe.uuid == mob.uuid && probe.type == mob.type) {
            "Creature state cannot be restored"
        }
        // The budget check takes the new record's serialized size plus 64 bytes.
        NbtSnapshotStore.validateBudget(
            data.snapshot(level.registryAccess()),
            StoredCreature(owner, snapshot).snapshot().sizeInBytes() + 64L,
            1
        )
        val participant = participantFactory(level, mob)
        val marker: Marker = checkNotNull(EntityType.MARKER.create(level))
        // The marker reuses the mob's UUID; the mob is discarded before the marker is added, so
        // two entities never share the UUID.
        marker.uuid = mob.uuid
        marker.setPos(mob.position())
        marker.persistentData.putBoolean(MARKER_KEY, true)
        val boundaries: WorldBoundaryService = level.server.overworld().getData(NexusAttachments.boundaries)
        boundaries.execute(participant) {
            data.creatures.add(owner, snapshot)
            mob.discard()
            check(level.addFreshEntity(marker)) { "Creature transit receipt could not enter the world" }
        }
        marker.discard()
        return mob.uuid
    }

    fun release(
        level: ServerLevel,
        position: Vec3,
        binding: WorldProductionBinding,
        id: UUID,
        participantFactory: (ServerLevel, Entity) -> BoundaryParticipant = EntityBoundaryParticipant::prepare
    ): Mob? {
        check(level.server.isSameThread)
        if (!binding.executable || !EntityChunkPersistence.ready(level, ChunkPos(BlockPos.containing(position)))) {
            return null
        }
        val data = CoreStorageData.get(level.server)
        if (!data.available()) return null
        // The record may belong to any current owner of the binding, not only the one capture
        // picks.
        val stored = data.creatures.find(id)?.takeIf { it.owner in CreatureNetworkAccess.owners(binding) }
            ?: return null
        // If any level still has an entity loaded with this UUID, the release stops, because the
        // restored mob would duplicate it.
        if (level.server.allLevels.any { it.entityManager.isLoaded(id) }) return null
        val mob = EntityType.loadEntityRecursive(stored.copyPayload(), level) { it }
            .takeIf { it is Mob && it.uuid == id }
            ?.let { it as Mob }
            ?: return null
        if (CreatureEligibility.problem(mob) != null) return null
        mob.moveTo(position.x, position.y, position.z, mob.yRot, mob.xRot)
        mob.deltaMovement = Vec3.ZERO
        // These checks use the bounding box after the move; failing any of them leaves the stored
        // record untouched.
        if (!level.worldBorder.isWithinBounds(mob.boundingBox) || !level.noCollision(mob) ||
            !level.isInWorldBounds(mob.blockPosition())
        ) {
            return null
        }
        val marker: Marker = checkNotNull(EntityType.MARKER.create(level))
        marker.uuid = id
        marker.setPos(position)
        marker.persistentData.putBoolean(MARKER_KEY, true)
        // The marker enters the world before the participant is prepared, because the factory
        // receives the marker.
        if (!level.addFreshEntity(marker)) return null
        val participant = try {
            participantFactory(level, marker)
        } catch (failure: Exception) {
            marker.discard()
            throw failure
        }
        level.server.overworld().getData(NexusAttachments.boundaries).execute(participant) {
            marker.discard()
            check(level.addFreshEntity(mob)) { "Creature release was rejected by the world" }
            // The identity check confirms that the removed record is the exact one that was
            // loaded.
            check(data.creatures.remove(id) === stored)
        }
        return mob
    }
}
