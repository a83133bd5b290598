/*
 * Computes the sky environment once per game tick and hands out cached raycast results for each
 * generator position. A request records when it was made, drops the cached result if the sun has
 * moved too far, and queues a new ray when none is running and the result is stale. The static
 * level-tick handler fetches the service from the level attachment and runs process. Process
 * visits queued positions in turn and spends a shared cell budget on them. Results are served only
 * within a fixed age window after they complete.
 */
package dev.caltalin.infrastructure.solar

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.domain.energy.SolarEnvironment
import dev.caltalin.domain.energy.SolarExposure
import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.event.tick.LevelTickEvent
import kotlin.math.abs
import kotlin.math.sin

/**
 * Incremental, per-level solar scanner. Requests never advance it: a visibility
 * request only queues a raycast, at most once per refresh interval, and the
 * level tick advances the queued raycasts within a fixed cell budget.
 */
class SolarExposureService {
    /**
     * Entries are keyed by immutable positions. Pending can still hold positions whose entry has
     * since been removed; process skips those.
     */
    private val entries = LinkedHashMap<BlockPos, Entry>()
    private val pending = ArrayDeque<BlockPos>()
    /**
     * Long.MIN_VALUE is a sentinel, so the first call recomputes the environment.
     */
    private var environmentTick = Long.MIN_VALUE
    private var current = SolarEnvironment(0.0, false, 0.0, 0.0)

    var lastVisited = 0
        private set

    fun environment(level: ServerLevel): SolarEnvironment {
        if (environmentTick != level.gameTime) {
            environmentTick = level.gameTime
            val type = level.dimensionType()
            current = SolarEnvironment(
                level.getSunAngle(0f).toDouble(),
                type.hasSkyLight() && type.natural() && !type.hasFixedTime(),
                level.getRainLevel(0f).toDouble(),
                level.getThunderLevel(0f).toDouble(),
            )
        }
        return current
    }

    fun visibility(level: ServerLevel, position: BlockPos, tier: SolarTier = SolarTier.COMPACT): SolarExposure {
        val illumination = environment(level).illumination(tier)
        if (!illumination.daylight) {
            remove(position)
            return SolarExposure.UNAVAILABLE
        }
        val entry = entries.getOrPut(position.immutable()) { Entry() }
        entry.requested = level.gameTime
        // Comparing half the angle difference through sin ignores whole turns of the sun angle.
        // The limit 0.025 allows about 0.05 rad of drift (2·asin 0.025) before the cached result
        // is discarded.
        if (abs(sin((illumination.angle - entry.angle) / 2)) > 0.025) {
            entry.result = SolarExposure.UNAVAILABLE
            entry.completed = Long.MIN_VALUE
        }
        // For example, a result completed at tick 100 is reused for a request at tick 139, and a
        // request at tick 140 queues a new ray.
        if (entry.ray == null && (entry.completed == Long.MIN_VALUE || level.gameTime - entry.completed >= REFRESH_TICKS)) {
            entry.angle = illumination.angle
            entry.ray = SolarRaycast(position, illumination, level.maxBuildHeight, tier)
            pending.addLast(position.immutable())
        }
        // A result completed at tick 100 is returned through tick 220. After that the call gives
        // UNAVAILABLE until a newer ray finishes.
        return if (entry.completed != Long.MIN_VALUE && level.gameTime - entry.completed <= MAX_AGE) {
            entry.result
        } else {
            SolarExposure.UNAVAILABLE
        }
    }

    fun remove(position: BlockPos) {
        entries.remove(position)
    }

    private fun process(level: ServerLevel) {
        var remaining = CELLS_PER_TICK
        // Visits are capped at the queue length when the pass starts. This keeps rays put back at
        // the end from being advanced twice in one tick.
        var visits = pending.size
        while (remaining > 0 && visits-- > 0 && pending.isNotEmpty()) {
            val position = pending.removeFirst()
            val entry = entries[position] ?: continue
            // Entries not requested within MAX_AGE ticks, or whose block no longer holds a solar
            // generator, are dropped here.
            if (level.gameTime - entry.requested > MAX_AGE ||
                LoadedBlockAccess.entity(level, position) !is SolarGeneratorBlockEntity) {
                entries.remove(position)
                continue
            }
            val ray = entry.ray ?: continue
            // With 16384 cells per tick and 512 per visit, at least 32 rays can take a full visit
            // in each tick before the budget runs out.
            val limit = minOf(remaining, CELLS_PER_VISIT)
            remaining -= ray.advance(level, limit)
            ray.result?.let {
                entry.result = it
                entry.completed = level.gameTime
                entry.ray = null
            } ?: pending.addLast(position)
        }
        // Counts the cells spent this tick, as reported by the values advance returned.
        lastVisited = CELLS_PER_TICK - remaining
    }

    private class Entry {
        var result = SolarExposure.UNAVAILABLE; var completed = Long.MIN_VALUE
        var angle = 0.0; var ray: SolarRaycast? = null; var requested = Long.MIN_VALUE
    }

    companion object {
        const val REFRESH_TICKS = 40L
        const val MAX_AGE = 120L
        const val CELLS_PER_TICK = 16 * 1_024
        private const val CELLS_PER_VISIT = 512

        /**
         * Checking hasData first keeps getData from creating the attachment on levels where
         * nothing has used the service.
         */
        fun tick(event: LevelTickEvent.Post) {
            val level = event.level as? ServerLevel ?: return
            level.takeIf { it.hasData(NexusAttachments.solarExposure) }
                ?.getData(NexusAttachments.solarExposure)?.process(level)
        }
    }
}
