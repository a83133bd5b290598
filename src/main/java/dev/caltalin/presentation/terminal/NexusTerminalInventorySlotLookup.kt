package dev.caltalin.presentation.terminal

/** Forwards to [NexusTerminalScreen.inventorySlot] on the screen it was made for. */
internal class NexusTerminalInventorySlotLookup(private val receiver: NexusTerminalScreen) : (Double, Double) -> Int? {
    /**
     * A null result from the screen is returned as is.
     */
    override fun invoke(x: Double, y: Double): Int? =
        receiver.inventorySlot(x, y)
}
