/*
 * Decides whether a daylight panel sees the sky, by stepping a ray from the panel toward the sky
 * one grid cell at a time through loaded chunks. The ray starts at the tier's collector height and
 * is traced in the X–Y plane only. The work is split across calls: advance is called repeatedly
 * with a budget until result becomes non-null. Blocks count as cover only at or below a column's
 * world-surface height. Above that, the walk jumps straight to the next column.
 */
package dev.caltalin.infrastructure.solar

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.domain.energy.SolarEnvironment
import dev.caltalin.domain.energy.SolarExposure
import dev.caltalin.domain.energy.SolarTier
import kotlin.math.abs
import kotlin.math.floor
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.tags.TagKey
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.phys.Vec3
import net.minecraft.world.phys.shapes.CollisionContext

/**
 * Incrementally traverses the straight sky ray through loaded columns up to
 * [ceiling]. Unloaded chunks yield [SolarExposure.UNAVAILABLE], and rays that
 * take too many steps fail closed instead of walking on in one call.
 */
internal class SolarRaycast(
    val panel: BlockPos,
    sky: SolarEnvironment,
    val ceiling: Int,
    tier: SolarTier = SolarTier.COMPACT,
) {
    init {
        require(sky.daylight)
    }

    private val origin = Vec3(panel.x + 0.5, panel.y + tier.collectorHeight, panel.z + 0.5)
    /**
     * The direction has no z component, so z stays fixed and only x and y are stepped.
     */
    private val direction = Vec3(sky.x, sky.elevation, 0.0)
    /**
     * The ray length is the parameter at which the ray reaches ceiling + 1, capped at
     * MAXIMUM_DISTANCE. For example, with ceiling 100, origin.y 64.5 and direction.y 0.5, (101 -
     * 64.5) / 0.5 = 73, which is capped to 64.
     */
    private val reach = minOf(MAXIMUM_DISTANCE, ((ceiling + 1 - origin.y) / direction.y).coerceAtLeast(0.0))
    private val end = origin.add(direction.scale(reach))
    private var distance = 0.0
    private var x = floor(origin.x).toInt()
    private var y = floor(origin.y).toInt()
    private val z = floor(origin.z).toInt()
    private val stepX = if (direction.x >= 0.0) 1 else -1
    /**
     * A near-vertical ray gets an infinite deltaX, so the y step always wins.
     */
    private val deltaX = if (abs(direction.x) < 1.0e-10) Double.POSITIVE_INFINITY else abs(1.0 / direction.x)
    private val deltaY = 1.0 / direction.y
    /**
     * nextX and nextY hold the ray parameter at the next x or y cell boundary. For example,
     * origin.x 10.5 with direction.x 0.5 gives deltaX 2 and nextX (11 - 10.5) * 2 = 1.0.
     */
    private var nextX = if (stepX > 0) (x + 1 - origin.x) * deltaX else (origin.x - x) * deltaX
    private var nextY = (y + 1 - origin.y) * deltaY
    private var traversed = 0

    /**
     * The result stays null until the walk ends; after that, advance returns 0 at once.
     */
    var result: SolarExposure? = null
        private set

    /**
     * Each call performs at most limit chunk lookups and returns how many it made, so the caller
     * can spread one ray over several calls.
     */
    fun advance(level: ServerLevel, limit: Int): Int {
        var visited = 0
        while (visited < limit && result == null) {
            if (y >= ceiling || distance >= reach) {
                result = SolarExposure.CLEAR
                break
            }
            // The traversed count persists across calls, so it caps the total steps of the whole
            // ray.
            if (++traversed > 4096) {
                result = SolarExposure.UNAVAILABLE
                break
            }
            val position = BlockPos(x, y, z)
            val chunk = LoadedBlockAccess.chunk(level, position)
            visited++
            if (chunk == null) {
                result = SolarExposure.UNAVAILABLE
                break
            }
            if (y <= chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x and 15, z and 15)) {
                val block = chunk.getBlockState(position)
                val ownPart = block.block is SolarPartBlock &&
                    SolarPartBlock.root(position, block) == panel
                // The panel itself, the blocks of its own structure, air and blocks tagged
                // solar_transparent never obstruct.
                if (position != panel && !ownPart && !block.isAir && !block.`is`(TRANSPARENT)) {
                    val shape = block.getShape(level, position, CollisionContext.empty())
                    // Full cubes that block no light are passed through; any other shape obstructs
                    // only if the whole segment from origin to end actually clips it.
                    val transparentCube = block.getLightBlock(level, position) == 0 && Block.isShapeFullBlock(shape)
                    if (!transparentCube && shape.clip(origin, end, position) != null) {
                        result = SolarExposure.OBSTRUCTED
                        return visited
                    }
                }
                // This steps to whichever cell boundary the ray crosses first; on a tie, y is
                // stepped.
                if (nextX < nextY) {
                    distance = nextX
                    x += stepX
                    nextX += deltaX
                } else {
                    distance = nextY
                    y++
                    nextY += deltaY
                }
                continue
            }
            // Above the surface: skip straight to the next column.
            if (nextX >= reach) {
                result = SolarExposure.CLEAR
                break
            }
            // The ray moves to its entry point in the next column, y is recomputed there and nextY
            // is reset from that cell, so the empty cells in between are never visited.
            distance = nextX
            y = floor(origin.y + distance * direction.y).toInt()
            x += stepX
            nextX += deltaX
            nextY = (y + 1 - origin.y) * deltaY
        }
        return visited
    }

    companion object {
        /**
         * MAXIMUM_DISTANCE is measured in ray-parameter units and caps the reach.
         */
        const val MAXIMUM_DISTANCE = 64.0

        private val TRANSPARENT: TagKey<Block> = TagKey.create(
            Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "solar_transparent"),
        )
    }
}
