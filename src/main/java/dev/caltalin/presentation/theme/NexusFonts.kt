/*
 * Holds the font choice enum, one lazily built shared raster font, and a revision counter. reload
 * bumps the revision, so the value from cacheKey changes, as it also does with the font
 * preference, forced-Unicode option and language.
 */
package dev.caltalin.presentation.theme

import dev.caltalin.presentation.terminal.TerminalPreferences

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font

object NexusFonts {
    enum class Choice { MINECRAFT, NEXUS }

    var revision = 0L
        private set

    val font: Font by lazy { NexusFontRaster() }

    fun reload() {
        revision++
    }

    fun cacheKey(): String {
        val options = Minecraft.getInstance().options
        return "${TerminalPreferences.font.get()}:${options.forceUnicodeFont().get()}:" +
            "${options.languageCode}:$revision"
    }
}
