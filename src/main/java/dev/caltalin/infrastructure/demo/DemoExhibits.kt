package dev.caltalin.infrastructure.demo

import dev.caltalin.infrastructure.block.StructureLayout
import dev.caltalin.infrastructure.registry.NexusContentOrder
import dev.caltalin.infrastructure.solar.SolarGeneratorBlock
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.item.BlockItem

/**
 * The catalogue of demo exhibits: [Exhibit] rows — an item id, its [BlockItem], where to place
 * the block, a label position, and the footprint bounds.
 *
 * Placement is **footprint-aware**: every exhibit reports how wide its block's shape is, so rows
 * are sized and spaced by what they hold instead of assuming unit blocks.
 */
object DemoExhibits {
    private const val ROW_WIDTH = 40
    private const val ROW_COUNT = 5
    const val AISLE = 2

    data class Exhibit(
        val id: String,
        val item: BlockItem,
        val position: BlockPos,
        val label: BlockPos,
        val minimum: BlockPos,
        val maximum: BlockPos,
    ) {
        // The sign carries the item id and, when there is one, a pointer to the machine's guide book.
        val guide: String? get() = DemoExhibitGuides.forBlock(id)

        val labels: List<Pair<BlockPos, String>>
            get() = if (guide == null) {
                listOf(
                    label to id,
                    label.east() to "",
                )
            } else {
                listOf(
                    label to id,
                    // Pointer above the id; the column to the east is left blank.
                    label.above() to guide!!,
                    label.east() to "",
                    label.east().above() to "",
                )
            }
    }

    private data class Footprint(val item: BlockItem, val minimum: BlockPos, val maximum: BlockPos) {
        // Wide enough for both the shape and the sign column next to it.
        val width: Int get() = maxOf(maximum.x - minimum.x + 1, labelX + 2)
        val depth: Int get() = maximum.z - minimum.z + 3

        // Where the id+guide sign lands, relative to the block's minimum corner. The arrays keep the
        // column east of their shape; everything else offsets right of the pad cell.
        val labelX: Int
            get() = if (item.block is SolarGeneratorBlock) maximum.x - minimum.x + 1 else 1 - minimum.x
    }

    /** The block-space shape for an item (relative to its pad cell) — the solar arrays are
     *  synthesized from their tier, everything else comes from its real structure definition. */
    private fun footprint(item: BlockItem): Footprint {
        val block = item.block
        if (block is SolarGeneratorBlock) {
            // Centred on the pad in X and Z, grows up from the pad — straight off the tier.
            val reach = block.tier.width / 2
            return Footprint(item, BlockPos(-reach, 0, -reach), BlockPos(reach, block.tier.height - 1, reach))
        }
        val layout = StructureLayout.at(BlockPos.ZERO, block.defaultBlockState())
        val cells = layout?.cells?.keys?.takeIf { it.isNotEmpty() } ?: setOf(BlockPos.ZERO)
        return Footprint(
            item,
            BlockPos(cells.minOf { it.x }, 0, cells.minOf { it.z }),
            BlockPos(cells.maxOf { it.x }, cells.maxOf { it.y }, cells.maxOf { it.z }),
        )
    }

    fun catalogue(): List<Exhibit> {
        val footprints = NexusContentOrder.blockGroups().map { layer -> layer.map { footprint(it) } }

        val rows = mutableListOf<Exhibit>()
        var north = 8       // first row's pad z; each row shifts the next back by its depth
        val current = mutableListOf<Footprint>()

        fun finishRow() {
            if (current.isEmpty()) return
            val total = current.sumOf { it.width } + (current.size - 1) * AISLE
            var x = -total / 2
            for (fp in current) {
                val pad = BlockPos(x, 1, north)
                // Anchor the shape's minimum corner on the pad's column, two cells back.
                val position = pad.offset(-fp.minimum.x, 0, 2 - fp.minimum.z)
                rows += Exhibit(
                    id = BuiltInRegistries.ITEM.getKey(fp.item).toString(),
                    item = fp.item,
                    position = position,
                    label = pad.offset(fp.labelX, 1, 0),
                    minimum = pad,
                    maximum = BlockPos(
                        x + fp.width - 1, maxOf(3, 1 + fp.maximum.y), north + fp.depth - 1),
                )
                x += fp.width + AISLE
            }
            north += (current.maxOf { it.depth }) + AISLE
            current.clear()
        }

        for (layer in footprints) {
            for (fp in layer) {
                if (current.size == ROW_COUNT ||
                    current.sumOf { it.width + AISLE } + fp.width > ROW_WIDTH
                ) finishRow()
                current += fp
            }
            finishRow()
        }
        return rows
    }
}
