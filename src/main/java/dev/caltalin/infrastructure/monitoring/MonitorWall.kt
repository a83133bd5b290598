/*
 * Groups panel blocks of one type and facing into rectangular walls of at most 6 by 6. connected
 * floods outward from a panel through up, down and both sideways neighbors. rectangle accepts the
 * found set only if it exactly fills its bounding box, rooting the wall at the cell port picks.
 * find falls back to a single-cell wall, and cells turns a wall back into positions.
 */
package dev.caltalin.infrastructure.monitoring

import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties

data class MonitorWall(val root: BlockPos, val width: Int, val height: Int) {
    init {
        require(width in 1..6)
        require(height in 1..6)
    }

    /**
     * Lists cells row by row from the bottom, each row stepping from root along the facing's
     * clockwise side; a 2 by 2 wall yields root and its clockwise neighbor, then the same pair one
     * block up.
     */
    fun cells(state: BlockState): List<BlockPos> {
        val right = state.getValue(BlockStateProperties.HORIZONTAL_FACING).clockWise
        return (0 until height).flatMap { level ->
            (0 until width).map { column ->
                root.relative(right, column).above(level)
            }
        }
    }

    companion object {
        /** Returns every block of the panel's type and facing that is connected to it on the same face. */
        fun connected(panel: NexusNodeBlockEntity): Set<BlockPos> {
            val level: Level = checkNotNull(panel.level)
            val facing = panel.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING)
            val offsets = listOf(Direction.UP, Direction.DOWN, facing.clockWise, facing.counterClockWise)
            val found = linkedSetOf(panel.blockPos)
            val frontier = ArrayDeque<BlockPos>().apply { add(panel.blockPos) }
            // Information panels stop growing once the set passes 36 cells, which is 6 by 6; other
            // panel types have no cap.
            val maximum = when (panel) {
                is InformationPanelBlockEntity -> 36
                else -> Int.MAX_VALUE
            }
            while (frontier.isNotEmpty() && found.size <= maximum) {
                val current = frontier.removeFirst()
                for (offset in offsets) {
                    val next = current.relative(offset)
                    // Positions in unloaded chunks are left out of the set.
                    if (next in found || !level.hasChunkAt(next)) continue
                    val neighbor = level.getBlockState(next)
                    if (neighbor.block != panel.blockState.block || neighbor.getValue(BlockStateProperties.HORIZONTAL_FACING) != facing) continue
                    found += next
                    frontier += next
                }
            }
            return found
        }

        fun port(cells: Set<BlockPos>, state: BlockState): BlockPos {
            val right = state.getValue(BlockStateProperties.HORIZONTAL_FACING).clockWise
            // Takes the lowest row first, then the smallest offset along the clockwise side, so
            // the result is the corner that cells uses as root.
            return cells.minWith(compareBy<BlockPos> { it.y }.thenBy { it.x * right.stepX + it.z * right.stepZ })
        }

        fun find(panel: MonitorPanelBlockEntity, connected: Set<BlockPos> = connected(panel)): MonitorWall {
            val state = panel.blockState
            // A shape that is not an accepted rectangle becomes a 1 by 1 wall at the panel itself.
            return rectangle(connected, state) ?: MonitorWall(panel.blockPos, 1, 1)
        }

        fun rectangle(connected: Set<BlockPos>, state: BlockState): MonitorWall? {
            val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING).clockWise
            // Projects each position onto the clockwise axis, so width is measured along the face
            // whichever way it points.
            val minimumHorizontal = connected.minOf { it.x * facing.stepX + it.z * facing.stepZ }
            val maximumHorizontal = connected.maxOf { it.x * facing.stepX + it.z * facing.stepZ }
            val minimumHeight = connected.minOf { it.y }
            val maximumHeight = connected.maxOf { it.y }
            val width = maximumHorizontal - minimumHorizontal + 1
            val height = maximumHeight - minimumHeight + 1
            // The count test rejects holes and L shapes: five cells spanning 3 by 2 give 5 against
            // 6 and return null.
            if (width !in 1..6 || height !in 1..6 || width * height != connected.size) return null
            return MonitorWall(port(connected, state), width, height)
        }

    }
}
