/*
 * Holds one step of a crafting graph as plain data, with its dependencies given as integer ids
 * rather than object references.
 */
package dev.caltalin.infrastructure.network

import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * When outputs is not passed, it defaults to a one-element list holding output, and the remaining
 * optional fields default to empty or zero.
 */
data class CraftGraphNode(
    val id: Int,
    val output: CraftGraphResource,
    val operations: Long,
    val dependencies: List<Int>,
    val inputs: List<CraftGraphResource> = emptyList(),
    val outputs: List<CraftGraphResource> = listOf(output),
    val machine: ItemStack = ItemStack.EMPTY,
    val process: Component = Component.empty(),
    val recipe: String = "",
    val ticks: Long = 0L,
    val energy: Long = 0L,
    val localEnergy: Boolean = false
)
