package dev.caltalin.presentation.terminal

/** Calls [NexusTerminalScreen.inspect] on the screen it was made for. */
internal class NexusTerminalScreenInitClosure10(private val receiver: Any) : () -> Unit {
    override fun invoke() {
        (receiver as NexusTerminalScreen).inspect()
    }
}
