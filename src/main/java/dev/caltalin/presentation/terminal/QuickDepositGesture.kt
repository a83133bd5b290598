package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import kotlin.collections.ArrayDeque
import net.minecraft.world.item.ItemStack

/**
 * Turns a drag over the inventory into clicks sent one slot at a time: every slot the cursor
 * crosses is queued once per gesture, and the next one is sent only after the previous slot has
 * been seen to change.
 */
class QuickDepositGesture {
    var dragging = false
        private set

    private val visited = mutableSetOf<Int>()
    private val pending = ArrayDeque<Int>()
    private var awaiting: Pending? = null

    /** Start a gesture; [slot] is queued first. */
    fun begin(slot: Int) {
        dragging = true
        visited.clear()
        visit(slot)
    }

    /** The cursor crossed onto [slot]. Queued once per gesture. */
    fun visit(slot: Int) {
        if (visited.add(slot) && slot !in pending && awaiting?.slot != slot) pending.add(slot)
    }

    fun release() {
        dragging = false
    }

    /** Drop everything. */
    fun clear() {
        release()
        pending.clear()
        visited.clear()
        awaiting = null
    }

    /**
     * Advance the gesture by one client tick, sending at most one click when the previous one has
     * been seen to land.
     */
    fun tick(menu: NexusTerminalMenu, send: (Int) -> Unit) {
        awaiting?.let { pending ->
            if (ItemStack.matches(pending.before, menu.slots[pending.slot].item)) {
                pending.ticks++
                // The click never landed; abandon the whole gesture.
                if (pending.ticks >= GIVE_UP_TICKS) clear()
                return
            }
            awaiting = null
        }
        if (pending.isNotEmpty()) {
            val slot = pending.removeFirst()
            val stack = menu.slots.getOrNull(slot)?.item ?: return
            if (stack.isEmpty) return
            awaiting = Pending(slot, stack.copy())
            send(slot)
            return
        }
    }

    private data class Pending(val slot: Int, val before: ItemStack, var ticks: Int = 0)

    private companion object {
        // Ticks to wait for a sent click to change its slot before giving up.
        const val GIVE_UP_TICKS = 60
    }
}
