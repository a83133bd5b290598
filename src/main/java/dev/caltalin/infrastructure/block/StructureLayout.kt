/*
 * Works out, from the position and state of any one cell, the position and block state of every
 * cell in the multi-block structure that cell belongs to, anchored at a root position. Only
 * IndustrialMachineBlock and ServerBlock are recognised, and any other block gives null.
 */
package dev.caltalin.infrastructure.block

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf

/** Maps every cell of a multi-block structure to its block state. */
data class StructureLayout(
    val root: BlockPos,
    val cells: Map<BlockPos, BlockState>,
) {
    val rootState: BlockState get() = cells.getValue(root)

    companion object {
        fun at(
            position: BlockPos,
            state: BlockState,
        ): StructureLayout? {
            val block = state.block
            return when (block) {
                is IndustrialMachineBlock -> {
                    // Each cell's state is the given state with PART set to that cell's index in
                    // cells(), so the list order decides slot numbers. For example, the third cell
                    // gets PART 2.
                    val root = block.root(position, state)
                    StructureLayout(
                        root,
                        block
                            .cells(root, state)
                            .mapIndexed { slot, cell -> cell to state.setValue(IndustrialMachineBlock.PART, slot) }
                            .toMap(),
                    )
                }
                is ServerBlock -> {
                    // From an upper half, the root is one block down. For example, an upper half
                    // at y=65 maps y=64 to LOWER and y=65 to UPPER.
                    val root = if (ServerBlock.lower(state)) position else position.below()
                    StructureLayout(
                        root,
                        mapOf(
                            root to state.setValue(
                                BlockStateProperties.DOUBLE_BLOCK_HALF,
                                DoubleBlockHalf.LOWER,
                            ),
                            root.above() to state.setValue(
                                BlockStateProperties.DOUBLE_BLOCK_HALF,
                                DoubleBlockHalf.UPPER,
                            ),
                        ),
                    )
                }
                else -> null
            }
        }
    }
}
