package dev.caltalin.presentation.terminal

import kotlin.math.min
import net.minecraft.client.Minecraft

/**
 * Overrides the GUI scale so a fixed-size screen fits inside the window, and puts the configured
 * scale back afterwards.
 */
object NexusScreenScale {
    /** Scale so a [width] x [height] GUI fits in the window, never above the configured scale. */
    fun fit(client: Minecraft, width: Int, height: Int) {
        val window = client.window
        val configured =
            window.calculateScale(client.options.guiScale().get(), client.isEnforceUnicode)
        val fit = min(window.width.toDouble() / width.toDouble(), window.height.toDouble() / height.toDouble())
        // Whole steps at or above 1, fractional below it, but never under 0.1.
        val scale = if (fit < 1.0) fit.coerceAtLeast(0.1) else kotlin.math.floor(fit)
        window.setGuiScale(min(configured.toDouble(), scale))
    }

    /** Puts back the scale the options ask for. */
    fun restore(client: Minecraft) {
        client.window.setGuiScale(
            client.window.calculateScale(client.options.guiScale().get(), client.isEnforceUnicode).toDouble()
        )
    }
}
