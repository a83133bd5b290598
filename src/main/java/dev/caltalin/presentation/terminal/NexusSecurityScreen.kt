/*
 * Shows a centered access panel over an open terminal screen. A NetworkAccessEditor created in
 * init does the layout, drawing, scrolling and typing. It reads the terminal menu's access view
 * through a lambda, so each call gets the current value. The screen stays open only while the
 * player's open menu is the terminal's menu, and Back or Escape leads to the terminal screen.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusTypography
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * The accesses a terminal has granted, and the means to grant more.
 *
 * Closing returns to the terminal rather than to the game.
 */
class NexusSecurityScreen(private val terminal: NexusTerminalScreen) :
    Screen(Component.translatable("gui.nexus_storage.access.title")) {
    private lateinit var editor: NetworkAccessEditor
    private var left = 0
    private var top = 0

    override fun init() {
        font = NexusFonts.font
        // Centers the 500 by 346 panel, so a 640 wide window gives left 70; a window narrower than
        // the panel makes left negative.
        left = (width - WIDTH) / 2
        top = (height - HEIGHT) / 2
        // Built again on each init, including after a resize, so the editor follows the new left
        // and top; draw, scroll and typing need init to have run first.
        editor = NetworkAccessEditor(
            terminal.menu.containerId,
            terminal.menu.sessionId,
            { terminal.menu.accessView },
            left,
            top,
        )
        editor.widgets.forEach(::addRenderableWidget)
        addRenderableWidget(
            NexusButton(
                left + 16, top + HEIGHT - 32, 118, Component.translatable("gui.back"), NexusGlyph.BACK,
            ) { onClose() },
        )
    }

    override fun tick() {
        // Close once the player's open menu is no longer this terminal's.
        if (minecraft!!.player?.containerMenu !== terminal.menu) minecraft!!.setScreen(null)
    }

    override fun renderBackground(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderTransparentBackground(graphics)
        NexusPanel.draw(
            graphics, left, top, WIDTH, HEIGHT,
            fill = NexusTheme.Background.base, border = NexusTheme.Border.strong,
        )
        NexusTypography.draw(
            graphics, title, left + 16, top + 20, WIDTH - 32, NexusTheme.Text.primary, scale = 1.0f,
        )
        // Drawn after the panel and title so the editor paints over them.
        editor.draw(graphics)
    }

    /**
     * Only vertical movement goes to the editor, and its result is returned without falling back
     * to super.
     */
    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean =
        editor.scroll(vertical)

    /**
     * The editor sees keys first, so Escape reaches onClose only when the editor declines the key.
     */
    override fun keyPressed(key: Int, scan: Int, modifiers: Int): Boolean =
        editor.typing(key, scan, modifiers) || super.keyPressed(key, scan, modifiers)

    override fun onClose() {
        minecraft!!.setScreen(terminal)
    }

    override fun isPauseScreen(): Boolean = false

    private companion object {
        const val WIDTH = 500
        const val HEIGHT = 346
    }
}
