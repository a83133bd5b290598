/*
 * Builds collision and outline shapes for each block of a multiblock industrial machine from box
 * lists in a bundled JSON resource. The boxes are given in the whole machine's north-facing
 * coordinates. For each state, the boxes are rotated to the state's facing and clipped to the
 * part's cell. They are then moved into that block's local space and merged into one VoxelShape.
 * Each result is cached per BlockState.
 */
package dev.caltalin.infrastructure.block

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape

object IndustrialShapes {
    /**
     * Loaded once on first use. A missing resource or a malformed entry throws at that point, and
     * the failure surfaces from shape().
     */
    private val volumes: Map<String, List<AABB>> by lazy {
        checkNotNull(
            IndustrialShapes::class.java.getResourceAsStream(
                "/data/nexus_storage/industrial_shapes.json",
            ),
        ).bufferedReader().use { reader ->
            JsonParser.parseReader(reader).asJsonObject.entrySet().associate { (id, data) ->
                id to data.asJsonArray.map { value ->
                    val coordinates = value.asJsonArray.map(JsonElement::getAsDouble)
                    // Each entry must hold six finite numbers, otherwise IllegalArgumentException
                    // is thrown.
                    require(
                        coordinates.size == ShapeCoordinateCount &&
                            coordinates.all { it.isFinite() },
                    )
                    AABB(
                        coordinates[0],
                        coordinates[1],
                        coordinates[2],
                        coordinates[3],
                        coordinates[4],
                        coordinates[5],
                    )
                }
            }
        }
    }
    private val cache = ConcurrentHashMap<BlockState, VoxelShape>()

    /**
     * BlockState already fixes block, part and facing, so each combination is computed only once,
     * and computeIfAbsent lets threads share the map.
     */
    fun shape(block: IndustrialMachineBlock, state: BlockState): VoxelShape = cache.computeIfAbsent(state) {
        val cells = block.cells(BlockPos.ZERO, state)
        val part = state.getValue(IndustrialMachineBlock.PART)
        // A part index outside the cell list yields an empty shape instead of an exception.
        val cell = cells.getOrNull(part) ?: return@computeIfAbsent Shapes.empty()
        val cellBox = AABB(cell)
        // A machine id absent from the JSON makes getValue throw NoSuchElementException.
        val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING)
        // Clip the whole machine's boxes to this part's cell and shift them into the cell's local space.
        volumes.getValue(block.machine.id)
            .map { box -> rotate(box, facing) }
            .filter { it.intersects(cellBox) }
            .map { it.intersect(cellBox).move(-cell.x.toDouble(), -cell.y.toDouble(), -cell.z.toDouble()) }
            .fold(Shapes.empty()) { total, box -> Shapes.or(total, Shapes.create(box)) }
            .optimize()
    }

    // Boxes are defined for the north-facing orientation.
    private fun rotate(box: AABB, facing: Direction): AABB = when (facing) {
        // Quarter turn with x taking 1 minus z, and z taking x. For example, x 0.2–0.4 and z
        // 0.1–0.3 become x 0.7–0.9 and z 0.2–0.4.
        Direction.EAST -> AABB(1 - box.maxZ, box.minY, box.minX, 1 - box.minZ, box.maxY, box.maxX)
        Direction.SOUTH -> AABB(
            1 - box.maxX,
            box.minY,
            1 - box.maxZ,
            1 - box.minX,
            box.maxY,
            1 - box.minZ,
        )

        // The opposite quarter turn to EAST: x takes z, and z takes 1 minus x.
        Direction.WEST -> AABB(box.minZ, box.minY, 1 - box.maxX, box.maxZ, box.maxY, 1 - box.minX)
        else -> box
    }

    /**
     * Order is minX, minY, minZ, maxX, maxY, maxZ, matching the AABB constructor.
     */
    private const val ShapeCoordinateCount = 6
}
