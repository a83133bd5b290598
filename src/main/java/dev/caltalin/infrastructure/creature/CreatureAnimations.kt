/*
 * Runs 40-tick capture and release transitions for mobs in one level and shows them to tracking
 * players through animation payloads. Pending transitions are keyed by mob UUID, capped at eight,
 * and while a mob is listed its entity ticks are cancelled so it stands still. A capture only
 * queues the mob and moves it into storage when the level tick reaches the end tick. A release
 * moves the mob out first and then queues only the animation.
 */
package dev.caltalin.infrastructure.creature

import com.mojang.logging.LogUtils
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.phys.Vec3
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent
import net.neoforged.neoforge.event.tick.EntityTickEvent
import net.neoforged.neoforge.event.tick.LevelTickEvent
import net.neoforged.neoforge.network.PacketDistributor
import java.util.UUID

class CreatureAnimations(private val level: ServerLevel) {
    private data class Transition(val mob: Mob, val end: Long, val capture: Boolean, val destination: Vec3, val access: () -> WorldProductionBinding?)
    /**
     * Insertion-ordered, so advance handles transitions in the order they started.
     */
    private val transitions = linkedMapOf<UUID, Transition>()

    fun busy(id: UUID) = transitions.containsKey(id)

    fun capture(mob: Mob, destination: Vec3, access: () -> WorldProductionBinding?): Boolean {
        /**
         * Refuses, sending nothing, when eight transitions are running, the mob is already listed,
         * it has an eligibility problem, no binding is reachable or its chunk is not ready.
         */
        if (transitions.size >= 8 || busy(mob.uuid) || CreatureEligibility.problem(mob) != null ||
            access() == null || !EntityChunkPersistence.ready(level, mob.chunkPosition())) return false
        /**
         * For example, a capture started at tick 1000 ends at tick 1040.
         */
        val transition = Transition(mob, level.gameTime + 40, true, destination, access)
        transitions[mob.uuid] = transition
        notify(transition)
        return true
    }

    fun release(destination: Vec3, binding: WorldProductionBinding, id: UUID): Boolean {
        if (transitions.size >= 8 || busy(id)) return false
        val boundaries = level.server.overworld().getData(NexusAttachments.boundaries)
        // The physical transfer claim must succeed before the mob is created, otherwise the
        // release stops before touching the world.
        if (!boundaries.claimPhysicalTransfer()) return false
        // A thrown exception is logged and a null mob is returned, so either outcome reports
        // failure.
        val mob = try { CreatureTransfers.release(level, destination, binding, id) } catch (failure: Exception) {
            LogUtils.getLogger().error("Nexus creature release failed for {}", id, failure); return false
        } ?: return false
        // The binding is fixed here, so advance never cancels a release for a lost binding, and a
        // release ends with no further transfer.
        val transition = Transition(mob, level.gameTime + 40, false, destination) { binding }
        transitions[id] = transition
        notify(transition)
        return true
    }

    private fun notify(transition: Transition) =
        PacketDistributor.sendToPlayersTrackingEntity(transition.mob, CreatureAnimationPayload(transition.mob.id, transition.capture,
            transition.end, transition.destination))

    private fun advance() {
        val boundaries = level.server.overworld().getData(NexusAttachments.boundaries)
        // Iterates a copy so entries can be removed inside the loop.
        for ((id, transition) in transitions.toMap()) {
            val binding = transition.access()
            val cancelled = transition.mob.isRemoved || (transition.capture &&
                (binding == null || CreatureEligibility.problem(transition.mob) != null))
            // A live transition waits for its end tick. A finished capture also waits and retries
            // on later ticks until a transfer claim succeeds.
            if ((!cancelled && level.gameTime < transition.end) || (!cancelled &&
                    transition.capture && !boundaries.claimPhysicalTransfer())) continue
            transitions.remove(id)
            if (cancelled) {
                // Capture false with end 0 tells clients to stop the effect.
                if (!transition.mob.isRemoved) PacketDistributor.sendToPlayersTrackingEntity(transition.mob,
                    CreatureAnimationPayload(transition.mob.id, false, 0, transition.destination))
                continue
            }
            if (!transition.capture) continue
            // Not null here, because a capture whose binding was null counted as cancelled above.
            try { CreatureTransfers.capture(level, transition.mob, checkNotNull(binding)) } catch (failure: Exception) {
                LogUtils.getLogger().error("Nexus creature capture failed for {}", id, failure)
                if (!transition.mob.isRemoved) PacketDistributor.sendToPlayersTrackingEntity(transition.mob,
                    CreatureAnimationPayload(transition.mob.id, false, 0, transition.destination))
            }
        }
    }

    companion object {
        fun tick(event: LevelTickEvent.Post) { (event.level as? ServerLevel)?.getData(NexusAttachments.creatureAnimations)?.advance() }
        fun freeze(event: EntityTickEvent.Pre) {
            val level = event.entity.level() as? ServerLevel ?: return
            // Cancelling the pre-tick freezes the mob for the whole transition.
            if (level.getData(NexusAttachments.creatureAnimations).busy(event.entity.uuid)) event.isCanceled = true
        }

        // Drops transit markers loaded from disk while the core storage is available.
        fun joined(event: EntityJoinLevelEvent) {
            val level = event.level as? ServerLevel ?: return
            if (!event.loadedFromDisk() || event.entity.type != EntityType.MARKER ||
                !event.entity.persistentData.getBoolean("nexus_creature_transit")) return
            val data = CoreStorageData.get(level.server)
            if (data.available()) event.isCanceled = true
        }
    }
}
