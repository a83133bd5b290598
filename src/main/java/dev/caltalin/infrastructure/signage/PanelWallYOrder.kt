package dev.caltalin.infrastructure.signage

import net.minecraft.core.BlockPos

/** Orders wall positions by their Y coordinate. */
class PanelWallYOrder : Comparator<BlockPos> {
	/**
	 * Ascending Y; positions at the same height compare equal here.
	 */
	override fun compare(a: BlockPos, b: BlockPos): Int = compareValues(a.y, b.y)
}
