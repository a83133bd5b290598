/*
 * Works out whether a port is active from an enable flag, a redstone mode and the last signal;
 * every change returns a new copy. Toggle mode only works if observe sees every signal update.
 */
package dev.caltalin.domain.resource

internal data class PortControl(
    val enabled: Boolean = true,
    val mode: PortRedstoneMode = PortRedstoneMode.IGNORE,
    val powered: Boolean = false,
    val latched: Boolean = false
) {
    /**
     * A disabled port is never active, and TOGGLE follows the latch rather than the live signal.
     */
    val active get() = enabled && when (mode) {
        PortRedstoneMode.IGNORE -> true
        PortRedstoneMode.HIGH -> powered
        PortRedstoneMode.LOW -> !powered
        PortRedstoneMode.TOGGLE -> latched
    }

    fun initialize(signal: Boolean) = copy(powered = signal)

    /** Switching modes takes the current signal as baseline and clears the toggle latch. */
    fun select(next: PortRedstoneMode, signal: Boolean) = copy(mode = next, powered = signal, latched = false)

    fun observe(signal: Boolean): PortControl {
        // A rising edge is a high signal after a stored low one, so a repeated high leaves latched
        // unchanged.
        val rising = enabled && mode == PortRedstoneMode.TOGGLE && signal && !powered
        return copy(powered = signal, latched = if (rising) !latched else latched)
    }
}
