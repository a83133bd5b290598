package dev.caltalin.presentation.terminal

/** Calls [NexusTerminalScreen.inspect] on the screen it was made for. */
internal class NexusTerminalInspect(private val receiver: NexusTerminalScreen) : () -> Unit {
    override fun invoke() {
        // Holds the screen for as long as this callback is kept.
        receiver.inspect()
    }
}
