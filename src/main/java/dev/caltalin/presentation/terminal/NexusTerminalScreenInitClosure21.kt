package dev.caltalin.presentation.terminal

/** Forwards to [NexusTerminalScreen.inventorySlot] on the screen it was made for. */
internal class NexusTerminalScreenInitClosure21(private val receiver: Any) : (Double, Double) -> Int? {
    override fun invoke(x: Double, y: Double): Int? =
        (receiver as NexusTerminalScreen).inventorySlot(x, y)
}
