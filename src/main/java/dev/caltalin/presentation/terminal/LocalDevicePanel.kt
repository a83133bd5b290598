/*
 * Builds and paints the terminal's local-device page. widgets() records the screen origin and
 * creates the module slot, the explore button and the interface-mode button at offsets from that
 * origin. update() refreshes their visibility, enabled state and labels from the menu's device
 * data. draw() paints panels at fixed coordinates, and tooltip() adds hover text. widgets() must
 * run before update() or tooltip(), because it sets the lateinit widgets and left/top. Every part
 * is gated on menu.localPage, and the externally set inspection readout supplies status,
 * capabilities, recipe count and product icons.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.MachineReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme.Background
import dev.caltalin.presentation.theme.NexusTheme.Border
import dev.caltalin.presentation.theme.NexusTheme.Status
import dev.caltalin.presentation.theme.NexusTheme.Text
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusMachineSlot
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusProgressBar
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusTypography
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import java.util.UUID

class LocalDevicePanel(private val menu: NexusTerminalMenu, private val send: (TerminalAction, UUID?) -> Unit, private val explore: (MachineReadout) -> Unit) {
    private lateinit var module: NexusMachineSlot
    private lateinit var recipes: NexusButton
    private lateinit var mode: NexusButton
    private var left = 0
    private var top = 0
    private val visible get() = menu.localPage
    var inspection: MachineReadout? = null

    fun widgets(x: Int, y: Int): List<AbstractWidget> {
        left = x; top = y
        // A click sends INSTALL_MODULE when the slot holds nothing and REMOVE_MODULE otherwise,
        // always with the module's token. Nothing is sent when there is no device or no module.
        module = NexusMachineSlot(x + 285, y + 91, { menu.device?.module?.let { send(if (it.installed.isEmpty) TerminalAction.INSTALL_MODULE else TerminalAction.REMOVE_MODULE, it.token) } })
        // The button does nothing unless an inspection readout is present.
        recipes = NexusButton(x + 516, y + 236, 136, text("machine.explore"), NexusGlyph.SEARCH, { inspection?.let(explore) })
        mode = NexusButton(x + 285, y + 91, 350, Component.empty(), NexusGlyph.EXTERNAL, { send(TerminalAction.INTERFACE_MODE, null) })
        return listOf(module, recipes, mode)
    }

    fun update() {
        val device = menu.device
        val state = device?.module
        module.visible = visible && state != null
        module.locked = menu.device?.module?.busy ?: false
        module.item = state?.installed ?: ItemStack.EMPTY
        module.message = state?.expected?.hoverName ?: Component.empty()
        // The slot is enabled only when the module is idle and the cursor suits the action. An
        // empty slot needs a carried stack to install, and a filled slot needs an empty hand to
        // take the module out.
        module.active = state != null && !state.busy && if (module.item.isEmpty) !menu.carried.isEmpty else menu.carried.isEmpty
        recipes.visible = visible && inspection != null
        mode.visible = visible && menu.device?.interfaceMode?.isNotEmpty() == true
        // This is null without a device, which would make the lookup key end in "null". The button
        // is hidden in that case, because visibility needs a non-empty mode.
        val key = menu.device?.interfaceMode?.lowercase()
        mode.message = text("interface_mode", text("interface_mode.$key"))
        mode.active = menu.device?.available == true
    }

    fun draw(graphics: GuiGraphics) {
        if (!visible) return
        val device = menu.device
        NexusPanel.draw(graphics, 16, 60, 238, 238, Background.surface, Border.subtle)
        // External mode always shows the item the terminal was opened with. Otherwise the first
        // attached machine's item is shown, falling back to the opening item when the list is null
        // or empty.
        val attached = if (menu.localExternal) menu.openingItem else device?.machines?.firstOrNull()?.item ?: menu.openingItem
        graphics.pose().pushPose()
        // Translating and then scaling by 7 draws the 16-pixel item icon 112 pixels wide, with its
        // corner at (79, 83).
        graphics.pose().translate(79.0f, 83.0f, 0.0f)
        graphics.pose().scale(7.0f, 7.0f, 1.0f)
        graphics.renderItem(attached, 0, 0)
        graphics.pose().popPose()
        label(graphics, Component.literal(BuiltInRegistries.ITEM.getKey(attached.item).toString()), 30, 207, 210, Text.tertiary)
        // The inspection's status takes priority. Without one, an empty or null machine list in
        // external mode gives the no-neighbor text. Otherwise device availability chooses between
        // idle and incomplete.
        val status = inspection?.status ?: text(if (menu.localExternal) if (device?.machines.isNullOrEmpty()) "atlas.no_neighbor" else if (device?.available == true) "industrial.idle" else "industrial.incomplete" else if (device?.available == true) "industrial.idle" else "industrial.incomplete")
        if (!menu.localExternal) label(graphics, status, 30, 230, 210, if (device?.available == true) Status.success else Status.warning)
        // At most three capabilities are drawn, 13 pixels apart, at y = 249, 262 and 275.
        inspection?.capabilities?.take(3)?.forEachIndexed { index, capability -> label(graphics, capability, 30, 249 + index * 13, 210, Text.secondary) }
        NexusPanel.draw(graphics, 268, 60, 404, 86, Background.surface, Border.subtle)
        label(graphics, text(if (menu.localExternal) "atlas.connection" else "module.label"), 284, 73, 368, Text.primary, 1.0f)
        if (!menu.localExternal) {
            val state = device?.module
            val moduleName = state?.installed?.takeIf { !it.isEmpty }?.hoverName ?: state?.expected?.hoverName ?: Component.empty()
            label(graphics, moduleName, 327, 99, 323, Text.primary)
            label(graphics, text("module.${if (state?.busy == true) "busy" else if (state?.installed?.isEmpty == false) "installed_hint" else "install_hint"}"), 327, 120, 323, Text.tertiary, 0.65f)
        }
        NexusPanel.draw(graphics, 268, 156, 404, 65, Background.surface, Border.subtle)
        label(graphics, text(if (menu.localExternal) "atlas.attached_machine" else "atlas.production"), 284, 168, 368, Text.secondary)
        // The device's own operation wins over the inspection's, and its output is the product
        // shown.
        val progress = device?.operation ?: inspection?.operation
        val product = progress?.output ?: if (menu.localExternal) device?.machines?.firstOrNull()?.item else null
        if (product != null && !product.isEmpty) {
            graphics.renderItem(product, 285, 189)
            label(graphics, product.hoverName, 311, 191, 330, Text.primary)
        } else label(graphics, text(if (menu.localExternal) "atlas.no_neighbor" else "industrial.idle"), 285, 193, 355, Text.tertiary)
        progress?.let { NexusProgressBar.draw(graphics, 285, 211, 369, 3, it.ticks, it.duration) }
        NexusPanel.draw(graphics, 268, 231, 404, 67, Background.surface, Border.subtle)
        label(graphics, text("machine.recipes", inspection?.recipes ?: 0), 284, 243, 260, Text.secondary)
        // Up to 14 cells are drawn, 26 pixels apart. The last cell starts at 284 + 13 × 26 = 622
        // and ends at 644.
        inspection?.products?.take(14)?.forEachIndexed { index, product ->
            val px = 284 + index * 26
            NexusPanel.draw(graphics, px, 267, 22, 22, Background.void, Border.subtle)
            NexusResourceIcon.draw(graphics, product.item, product.fluid, px + 3, 270, "", product.visual)
        }
    }

    fun tooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        if (!visible) return
        if (module.visible && module.isHovered) {
            val state = menu.device?.module ?: return
            // The hint gives busy priority, then install or installed according to whether the
            // slot is empty.
            graphics.renderComponentTooltip(NexusFonts.font, listOf(state.expected.hoverName, text("module.${if (state.busy) "busy" else if (state.installed.isEmpty) "install_hint" else "installed_hint"}")), mouseX, mouseY)
        }
        // Hit area of the product row drawn in draw()
        if (mouseY - top !in 267..289 || mouseX - left !in 284..647) return
        // The column is the x offset divided by 26. For example, an offset of 310 gives (310 −
        // 284) / 26 = 1. Gap pixels count toward the cell on their left, and getOrNull leaves
        // columns past the list without a tooltip.
        inspection?.products?.getOrNull((mouseX - left - 284) / 26)?.let { graphics.renderTooltip(NexusFonts.font, it.name, mouseX, mouseY) }
    }

    /**
     * Labels are drawn at 0.75 scale unless a caller passes another scale.
     */
    private fun label(graphics: GuiGraphics, value: Component, x: Int, y: Int, width: Int, color: Int, scale: Float = 0.75f) = NexusTypography.draw(graphics, value, x, y, width, color, scale)
    /**
     * Every key is looked up under the gui.nexus_storage. prefix, with args filling its
     * placeholders.
     */
    private fun text(key: String, vararg args: Any?) = Component.translatable("gui.nexus_storage.$key", *args)
}
