/*
 * Rate-limits one player's terminal actions, claiming from three independent budgets keyed by the
 * server tick count.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.application.crafting.TickWorkBudget
import net.minecraft.server.level.ServerPlayer

class PlayerTerminalTraffic(private val player: ServerPlayer) {
    private val commands = TickWorkBudget()
    private val queries = TickWorkBudget()
    private val inventoryMutations = TickWorkBudget()

    fun claimCommand(): Boolean = claim(commands, 1)
    fun claimQuery(): Boolean = claim(queries, 1)
    /**
     * Inventory mutations pass a limit of 4, where commands and queries pass 1.
     */
    fun claimInventoryMutation(): Boolean = claim(inventoryMutations, 4)

    private fun claim(budget: TickWorkBudget, limit: Int): Boolean {
        // Throws IllegalStateException unless called on the server thread.
        check(player.server.isSameThread())
        return budget.claim(player.server.tickCount.toLong(), limit)
    }
}
