package dev.caltalin.infrastructure.signage

import net.minecraft.core.BlockPos

/** Falls back to the X coordinate when the previous comparator finds a tie. */
class PanelWallThenXOrder(private val thisThenBy: Comparator<BlockPos>) : Comparator<BlockPos> {
	override fun compare(a: BlockPos, b: BlockPos): Int {
		val previousCompare = thisThenBy.compare(a, b)
		// X only breaks ties, so after Y, (y=1, x=9) precedes (y=2, x=0).
		return if (previousCompare != 0) previousCompare else compareValues(a.x, b.x)
	}
}
