/*
 * One row of terminal contents, whose payload may be an item, a fluid, a visual readout or a
 * creature slot. The row also carries an amount, craft and job state, and progress counts. The
 * derived properties pick a display name and unit from whichever payload is present.
 */
package dev.caltalin.infrastructure.network

import java.util.UUID

import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack

data class TerminalRow(
    val index: Int,
    val item: ItemStack,
    val amount: Long,
    val producible: Boolean = false,
    val jobState: String = "",
    val job: UUID? = null,
    val fluid: FluidStack = FluidStack.EMPTY,
    val completed: Int = 0,
    val total: Int = 0,
    val visual: ResourceVisualReadout? = null,
    val creature: CreatureSlotReadout? = null
) {
    /**
     * A row is empty only when none of the four payloads is set.
     */
    val empty: Boolean get() = item.isEmpty() && fluid.isEmpty() && visual == null && creature == null
    val name
        get() = creature?.name
            ?: if (visual != null) visual.name else if (item.isEmpty()) fluid.hoverName else item.hoverName
    /**
     * Fluid rows show millibuckets; item rows without a visual show no unit.
     */
    val unit: String get() = visual?.unit ?: if (fluid.isEmpty()) "" else "mB"
}
