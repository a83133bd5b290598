/*
 * Pairs a container stack with an optional error and committed amount.
 */
package dev.caltalin.infrastructure.menu

import net.minecraft.world.item.ItemStack

data class ContainerTransferResult(
    val container: ItemStack,
    val error: String = "",
    val committedAmount: Long = 0L
)
