/*
 * Immutable panel entry holding a title, a summary, and optional identity, item and counters, with
 * emptiness judged from the title.
 */
package dev.caltalin.infrastructure.network

import java.util.UUID

import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

data class TerminalPanelRow(
    val index: Int,
    val title: Component,
    val summary: Component,
    val identity: UUID? = null,
    val item: ItemStack = ItemStack.EMPTY,
    val active: Int = 0,
    val parallelism: Int = 0
) {
    /**
     * Only the title's text counts here: a row with an empty title is empty even if it has an item
     * or an identity.
     */
    val empty: Boolean get() = title.string.isEmpty()
}
