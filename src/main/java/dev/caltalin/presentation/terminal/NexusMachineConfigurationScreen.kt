/*
 * Lets the player cycle through the settings of one machine, with one button per setting in rows
 * spaced 24 pixels apart. A click sends the index of the next value through the terminal. The
 * label changes only when a fresh readout comes back in the menu's preview, which is requested
 * every tenth tick. A button is enabled only while the machine is available and its setting is
 * editable. A warning area shows either the menu's error or a busy notice.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.MachineReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusPanel
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

class NexusMachineConfigurationScreen(
    private val parent: Screen,
    private val terminal: NexusTerminalScreen,
    private var data: MachineReadout,
) : Screen(Component.translatable("gui.nexus_storage.machine.configuration.title")) {
    private var left = 0; private var top = 0; private var ticks = 0
    private val settings = mutableListOf<NexusButton>()

    override fun init() {
        // This screen centres on width and height as given and does not change the GUI scale.
        font = NexusFonts.font; left = (width - 400) / 2; top = (height - 286) / 2
        settings.clear()
        data.settings.forEachIndexed { index, editable ->
            val selected = editable.values.single { it.first == editable.selected }.second
            val button = NexusButton(left + 224, top + 40 + index * 24, 160, selected, NexusGlyph.CHEVRON) {
                // The setting is read again at click time from the current data, which may have
                // been replaced since init. If that index no longer exists, the click does
                // nothing.
                val setting = data.settings.getOrNull(index) ?: return@NexusButton
                // The next index wraps: with 3 values and index 2 selected, (2 + 1) % 3 = 0. An
                // unmatched selection gives -1, so the next index is 0.
                val next = (setting.values.indexOfFirst { it.first == setting.selected } + 1) % setting.values.size
                terminal.send(TerminalAction.MACHINE_SETTING, 0, setting.id, next, data.id)
            }
            // The position of each button in settings matches the index of its setting in
            // data.settings, which update relies on.
            settings += addRenderableWidget(button)
        }
        addRenderableWidget(NexusButton(left + 12, top + 286 - 32, 96, Component.translatable("gui.back"), NexusGlyph.BACK) { onClose() })
        update()
    }

    private fun update() {
        settings.forEachIndexed { index, button ->
            val setting = data.settings.getOrNull(index)
            // A button whose index is past the current settings list is disabled and keeps its old
            // label.
            button.active = data.available && setting?.editable == true
            setting?.let { button.message = it.values.single { value -> value.first == it.selected }.second }
        }
    }

    override fun tick() {
        if (minecraft!!.player?.containerMenu !== terminal.menu) { minecraft!!.setScreen(null); return }
        val preview = (terminal.menu as NexusTerminalMenu).takePreview()
        if (preview != null) {
            val machine = preview.machine
            // A readout for a different machine id is ignored, but update still runs.
            if (machine != null && machine.id == data.id) data = machine
            // No machine in the response: keep the last readout but mark it unavailable.
            else if (machine == null) data = data.copy(available = false)
            update()
        }
        ticks++
        if (ticks % 10 == 0) terminal.send(TerminalAction.INSPECT_MACHINE, 0, "", 0, data.id)
    }

    override fun renderBackground(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderTransparentBackground(graphics)
        NexusPanel.draw(graphics, left, top, 400, 286, NexusTheme.Background.base, NexusTheme.Border.strong)
        graphics.drawString(font, title, left + 12, top + 12, NexusTheme.Text.accent, false)
        data.settings.forEachIndexed { index, editable ->
            graphics.drawString(font, font.plainSubstrByWidth(editable.label.string, 192), left + 12, top + 40 + index * 24 + 6, NexusTheme.Text.primary, false)
        }
        val error = (terminal.menu as NexusTerminalMenu).view?.error.orEmpty()
        // A menu error takes precedence over the busy notice. The busy notice appears when the
        // machine is unavailable or any setting is locked.
        val message = when {
            error.isNotEmpty() -> Component.translatable("gui.nexus_storage.error.$error")
            !data.available || data.settings.any { !it.editable } -> Component.translatable("gui.nexus_storage.machine.configuration.busy")
            else -> null
        }
        // The message wraps at 368 pixels and at most three lines are drawn, in the area above the
        // back button.
        message?.let { text ->
            font.split(text, 368).take(3).forEachIndexed { index, line ->
                graphics.drawString(font, line, left + 12, top + 286 - 48 + index * font.lineHeight, NexusTheme.Status.warning, false)
            }
        }
    }

    override fun onClose() { minecraft!!.setScreen(parent) }
    override fun isPauseScreen(): Boolean = false
}
