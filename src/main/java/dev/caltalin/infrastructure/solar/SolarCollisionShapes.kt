/*
 * Builds per-block collision shapes for a solar rig from box geometry that is loaded for each tier
 * from JSON resources. Each call to at reads the entity's deployment amount, tracking tilt and
 * horizontal facing. When that pose differs from the cached one, it rebuilds the kinematics,
 * recomputes each part's posed bounds and clears every cached cell. Boxes are posed in sixteenths
 * of a block, scaled to block units, rotated for facing, clipped to the requested block and
 * shifted into its local space before SolarVoxelUnion merges them.
 */
package dev.caltalin.infrastructure.solar

import com.google.gson.JsonParser
import dev.caltalin.domain.energy.SolarBox
import dev.caltalin.domain.energy.SolarKinematics
import dev.caltalin.domain.energy.SolarTier
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.shapes.VoxelShape
import kotlin.math.PI

/** Derives per-block rig collision from the current deployment, tracking tilt and facing. */
class SolarCollisionShapes(private val entity: SolarGeneratorBlockEntity) {
    /**
     * Data-class equality decides cache invalidation, so any change in the Double amount rebuilds
     * every cell.
     */
    private data class Pose(val amount: Double, val tilt: Double, val facing: Direction)
    private data class Part(val id: Int, val boxes: List<SolarBox>, val bounds: SolarBox)

    private var pose: Pose? = null
    /**
     * Pairs each part with its posed bounds, so parts that miss a block are skipped before their
     * individual boxes are transformed.
     */
    private var candidates = emptyList<Pair<Part, AABB>>()
    /**
     * Assigned on the first call to at, because pose starts as null and the first comparison
     * always differs; moved relies on it being set.
     */
    private lateinit var motion: SolarKinematics
    private val cells = mutableMapOf<BlockPos, VoxelShape>()

    fun at(offset: BlockPos): VoxelShape {
        val deployment = entity.deployment
        val amount = deployment.amount((entity.level?.gameTime ?: 0L).toDouble())
        // Tilt is forced to 0 while amount is 0, so tracking changes don't invalidate the cache
        // for a stowed rig.
        val pose = Pose(
            amount = amount,
            tilt = if (amount == 0.0) 0.0 else entity.trackingTilt().toDouble(),
            facing = entity.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING),
        )
        if (pose != this.pose) {
            this.pose = pose
            cells.clear()
            motion = SolarKinematics(entity.tier, pose.amount, pose.tilt, -rotation(pose.facing))
            candidates = GEOMETRY.getValue(entity.tier).map { part -> part to moved(part.bounds, part.id, pose.facing) }
        }

        // Keys are copied with immutable() so that a caller's mutable position cannot change a map
        // key later.
        return cells.getOrPut(offset.immutable()) {
            // A box spanning blocks contributes only its overlap with each block. For example, x
            // from 0.5 to 1.5 at offset x=1 becomes 0 to 0.5 after the shift.
            val clip = AABB(offset)
            SolarVoxelUnion.create(
                candidates.asSequence()
                    .filter { (_, bounds) -> bounds.intersects(clip) }
                    .flatMap { (part, _) -> part.boxes.asSequence().map { moved(it, part.id, pose.facing) } }
                    .filter { it.intersects(clip) }
                    .map { it.intersect(clip).move(-offset.x.toDouble(), -offset.y.toDouble(), -offset.z.toDouble()) }
                    .toList(),
            )
        }
    }

    private fun moved(box: SolarBox, part: Int, facing: Direction): AABB {
        val bounds = motion.bounds(box, part)
        // Kinematic bounds are in sixteenths of a block, so dividing by 16 yields block units
        // before rotation.
        return rotate(AABB(bounds.minX / 16, bounds.minY / 16, bounds.minZ / 16, bounds.maxX / 16, bounds.maxY / 16, bounds.maxZ / 16), facing)
    }

    companion object {
        fun rotation(facing: Direction): Double = when (facing) {
            Direction.SOUTH -> Math.PI
            Direction.WEST -> PI / 2.0
            Direction.EAST -> -PI / 2.0
            else -> 0.0
        }

        /**
         * Turns a box about the block's vertical centre line. SOUTH mirrors both axes, so x from 0
         * to 0.25 becomes 0.75 to 1. WEST and EAST swap X and Z and mirror one of them.
         */
        private fun rotate(box: AABB, facing: Direction) = when (facing) {
            Direction.SOUTH -> AABB(1 - box.maxX, box.minY, 1 - box.maxZ, 1 - box.minX, box.maxY, 1 - box.minZ)
            Direction.WEST -> AABB(box.minZ, box.minY, 1 - box.maxX, box.maxZ, box.maxY, 1 - box.minX)
            Direction.EAST -> AABB(1 - box.maxZ, box.minY, box.minX, 1 - box.minZ, box.maxY, box.maxX)
            else -> box
        }

        /**
         * Loaded for all tiers on first use; a missing resource for any tier throws and fails the
         * whole initialisation.
         */
        private val GEOMETRY: Map<SolarTier, List<Part>> by lazy {
            SolarTier.entries.associateWith { tier ->
                val resource = "/data/nexus_storage/solar_geometry/${tier.id}.json"
                val rows = SolarCollisionShapes::class.java.getResourceAsStream(resource)?.bufferedReader()?.use {
                    JsonParser.parseReader(it).asJsonObject.getAsJsonArray("boxes").map { value ->
                        val box = value.asJsonObject
                        val from = box.getAsJsonArray("from")
                        val to = box.getAsJsonArray("to")
                        SolarBox(
                            from[0].asDouble, from[1].asDouble, from[2].asDouble,
                            to[0].asDouble, to[1].asDouble, to[2].asDouble,
                        ) to box["part"].asInt
                    }
                } ?: throw IllegalArgumentException("Missing solar collision geometry: $resource")
                // Boxes that share a part id form one Part whose bounds enclose all of them; each
                // group has at least one box, so minOf and maxOf always have elements.
                rows.groupBy({ it.second }, { it.first }).map { (id, boxes) ->
                    Part(
                        id,
                        boxes,
                        SolarBox(
                            boxes.minOf { it.minX }, boxes.minOf { it.minY }, boxes.minOf { it.minZ },
                            boxes.maxOf { it.maxX }, boxes.maxOf { it.maxY }, boxes.maxOf { it.maxZ },
                        ),
                    )
                }
            }
        }
    }
}
