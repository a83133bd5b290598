/*
 * Shows the details of one machine in a fixed 432×320 panel, opened over a terminal screen whose
 * menu it shares. init builds the widgets, and update keeps their visibility, labels and scroll
 * range in step with the current readout. Each tick reads any preview the menu offers and replaces
 * the readout only when it matches this machine, the current query and the current scroll row. It
 * also sends inspect requests, sooner after a search or scroll change. renderBackground draws the
 * readout, and render adds tooltips by hit-testing the same grid geometry.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.api.platform.NexusMachineEquipment
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.MachineReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusProgressBar
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusSearchField
import dev.caltalin.presentation.widget.ScrollRange
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.neoforged.fml.ModList

internal class NexusMachineScreen(
    private val parent: NexusTerminalScreen,
    data: MachineReadout,
    initialExploring: Boolean = false,
) : Screen(data.item.hoverName) {
    /**
     * Replaced whenever a matching preview arrives in tick; all drawing and tooltips read from it.
     */
    private var data = data
    private var left = 0
    private var top = 0
    private var ticks = 0
    private var exploring = initialExploring
    private var query = ""
    /**
     * Top product row being asked for; the search responder, the scrollbar and the explore toggle
     * change it, and each also sets requestDue.
     */
    private var offset = 0
    /**
     * Starts true so the first inspect request goes out on the third tick rather than waiting for
     * the tenth.
     */
    private var requestDue = true
    private lateinit var search: NexusSearchField
    private lateinit var scrollbar: NexusScrollbar
    private lateinit var explore: NexusButton

    override fun init() {
        font = NexusFonts.font
        NexusScreenScale.fit(minecraft!!, 432, 320)
        // Read after fit so that the layout below uses the scaled window size.
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        // Centres the panel, e.g. a scaled width of 480 gives left = (480 - 432) / 2 = 24.
        left = (width - 432) / 2
        top = (height - 320) / 2
        search = addRenderableWidget(NexusSearchField(
            font,
            left + 16 + 6,
            top + 198 + 6,
            388,
            64,
        ).frame(
            left + 16,
            top + 198,
            400,
            searchIcon = true,
        ))
        // init runs again when the window is resized, so the rebuilt field is refilled from the
        // kept query.
        search.setValue(query)
        // A new search goes back to the first row and asks for fresh data.
        search.setResponder { query = it; offset = 0; requestDue = true }
        scrollbar = addRenderableWidget(NexusScrollbar(
            left + 410,
            top + 226,
            44,
        ) { offset = it; requestDue = true })
        explore = addRenderableWidget(NexusButton(
            left + 432 - 16 - 148,
            top + 176,
            148,
            text("explore"),
            NexusGlyph.SEARCH,
        ) {
            // Switching between overview and explore mode starts over from row 0 with an empty
            // search.
            exploring = !exploring
            offset = 0
            query = ""
            search.setValue("")
            requestDue = true
            // Applied now so visibility and label change before the next tick.
            update()
        })
        addRenderableWidget(NexusButton(
            left + 16,
            top + 320 - 32,
            148,
            Component.translatable(if ((parent.menu as NexusTerminalMenu).localPage) "gui.nexus_storage.module.back" else "gui.nexus_storage.back_to_terminal"),
            NexusGlyph.BACK,
        ) { onClose() })
        // Shares its slot with the settings button below; the two conditions exclude each other on
        // settings, so at most one is added.
        if (data.canConfigure && data.settings.isEmpty() && (parent.menu as NexusTerminalMenu).view?.mode == TerminalMode.MACHINES) addRenderableWidget(NexusButton(
            left + 248,
            top + 320 - 32,
            168,
            Component.translatable("gui.nexus_storage.module.configure"),
            NexusGlyph.MODULE,
        ) { parent.send(TerminalAction.CONFIGURE_MACHINE, token = data.id) })
        if (data.settings.isNotEmpty()) addRenderableWidget(NexusButton(
            left + 248,
            top + 320 - 32,
            168,
            Component.translatable("gui.nexus_storage.machine.configuration.title"),
            NexusGlyph.SETTINGS,
        ) { minecraft!!.setScreen(NexusMachineConfigurationScreen(this, parent, data)) })
        update()
    }

    private fun update() {
        explore.visible = !(parent.menu as NexusTerminalMenu).localPage
        search.visible = exploring
        // Products are laid out 16 per row
        scrollbar.range = ScrollRange((data.totalProducts + 16 - 1) / 16, 2)
        // Row count is a ceiling division, e.g. 33 products give (33 + 15) / 16 = 3 rows; the kept
        // offset goes through the range's clamp before reaching the scrollbar.
        scrollbar.offset = scrollbar.range.clamp(offset)
        // Hidden in overview mode and when the range maximum is not above zero.
        scrollbar.visible = exploring && scrollbar.range.maximum > 0
        explore.setMessage(text(if (exploring) "overview" else "explore"))
    }

    override fun tick() {
        // Leaves entirely once the player no longer holds this terminal's menu or is not alive.
        if (minecraft!!.player?.containerMenu != parent.menu || minecraft!!.player?.isAlive != true) return minecraft!!.setScreen(null)
        (parent.menu as NexusTerminalMenu).takePreview()?.let {
            val machine = it.machine
            if (machine?.id == data.id) {
                val next = it.machine!!
                val range = ScrollRange((next.totalProducts + 16 - 1) / 16, 2)
                // Accepts a reply only if it was made for the current query and the row this
                // screen would clamp to. Replies to earlier typing or scrolling are dropped, so
                // the grid does not jump back.
                if (next.query == query && next.scrollRow == range.clamp(offset)) {
                    data = next
                    offset = next.scrollRow
                    update()
                }
            } else if (it.machine == null) data = data.copy(status = text("unavailable"), operation = null, available = false)
        }
        ticks++
        if (ticks % 10 == 0 || requestDue && ticks % 3 == 0) {
            // The quantity field carries the scroll row offset.
            parent.send(TerminalAction.INSPECT_MACHINE, query = query, quantity = offset, token = data.id)
            requestDue = false
        }
    }

    override fun renderBackground(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderTransparentBackground(graphics)
        val layout = MachineDetailLayout
        NexusPanel.draw(graphics, left, top, 432, 320, NexusTheme.Background.base, NexusTheme.Border.strong)
        graphics.drawString(
            font,
            text("title"),
            left + 16,
            top + 12,
            NexusTheme.Text.accent,
            false,
        )
        NexusPanel.draw(graphics, left + 16, top + 32, 80, 80, NexusTheme.Background.void)
        // Scaling the 16px item by 4 gives 64px; the 8px inset on each side fills the 80px box
        // exactly (8 + 64 + 8).
        graphics.pose().pushPose()
        graphics.pose().translate(
            (left + 16 + 8).toFloat(),
            (top + 32 + 8).toFloat(),
            0f,
        )
        graphics.pose().scale(4f, 4f, 1f)
        graphics.renderItem(data.item, 0, 0)
        graphics.pose().popPose()
        val textX = left + 112
        val textWidth = 304
        graphics.drawString(font, font.plainSubstrByWidth(data.item.hoverName.string, textWidth), textX, top + 32, NexusTheme.Text.primary, false)
        graphics.drawString(font, font.plainSubstrByWidth(data.type, textWidth), textX, top + 32 + 16, NexusTheme.Text.tertiary, false)
        // The mod id is the part of the type before ':', or the whole string if it has none. The
        // raw id is shown when ModList finds no container for it.
        val mod = data.type.substringBefore(':')
        val modName = ModList.get().getModContainerById(mod).map { it.modInfo.displayName }.orElse(mod)
        graphics.drawString(font, modName, textX, top + 32 + 32, NexusTheme.Text.secondary, false)
        graphics.fill(
            textX,
            top + 78 + 2,
            textX + 4,
            top + 78 + 6,
            if (data.available) NexusTheme.Status.success else NexusTheme.Status.warning,
        )
        graphics.drawString(font, data.status, textX + 8, top + 78, NexusTheme.Text.primary, false)
        graphics.drawString(font, data.execution, textX, top + 78 + 12, NexusTheme.Text.secondary, false)
        graphics.drawString(font, data.location, textX, top + 108, NexusTheme.Text.tertiary, false)
        // The separator is added only once the result has text, so the line never starts with " ·
        // ".
        val capabilities = data.capabilities.fold(Component.empty()) { result, capability ->
            if (result.string.isNotEmpty()) result.append(" · ")
            result.append(capability)
        }
        graphics.drawString(
            font,
            font.plainSubstrByWidth(capabilities.string, 400),
            left + 16,
            top + 150,
            NexusTheme.Text.accent,
            false,
        )
        if (equipment().isNotEmpty()) {
            graphics.drawString(
                font,
                font.plainSubstrByWidth(text("upgrades").string, 122),
                left + 16,
                top + 122 + 4,
                NexusTheme.Text.secondary,
                false,
            )
            // Slots are 24px apart from left + 144; render uses the same spacing to pick the
            // tooltip entry.
            equipment().forEachIndexed { index, entry ->
                val x = left + 144 + index * 24
                val y = top + 122
                NexusPanel.draw(graphics, x, y, 22, 22)
                graphics.renderItem(entry.item, x + 3, y + 2)
                // Right-aligns the count within the 22px slot and dims it when nothing is
                // installed.
                graphics.drawString(font, entry.installed.toString(), x + 22 - font.width(entry.installed.toString()), y + 13, if (entry.installed > 0) NexusTheme.Text.primary else NexusTheme.Text.tertiary, true)
            }
        }
        graphics.drawString(font, text("recipes", data.recipes), left + 16, top + 176 + 6, NexusTheme.Text.secondary, false)
        if (!exploring) graphics.drawString(font, text("products_preview"), left + 16, top + 198 + 6, NexusTheme.Text.tertiary, false)
        // The overview shows up to 6 products, and explore mode up to 32, which is two rows of 16.
        val shown = data.products.take(if (exploring) 32 else 6)
        shown.forEachIndexed { index, product ->
            val x = left + 16 + index % 16 * 22
            val y = top + 226 + index / 16 * 22
            NexusPanel.draw(graphics, x, y, 21, 21)
            NexusResourceIcon.draw(graphics, product.item, product.fluid, x + 3, y + 3, "", product.visual)
        }
        data.operation?.takeIf { !exploring }?.let { operation ->
            val x = left + 354
            val y = top + 226
            graphics.renderItem(operation.output, x + 23, y)
            NexusProgressBar.draw(graphics, x, y + 24, 62, 4, operation.ticks, operation.duration)
            // Computed in Long so ticks * 100 cannot overflow Int, e.g. 45 of 200 ticks shows 22%.
            graphics.drawCenteredString(font, "${operation.ticks * 100L / operation.duration}%", x + 31, y + 32, NexusTheme.Text.secondary)
        }
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.render(graphics, mouseX, mouseY, partialTick)
        val i = top + 122
        if (mouseY in i..<i + 22 && mouseX >= left + 144) {
            // The column is (mouseX - left - 144) / 24; getOrNull gives no tooltip past the last
            // slot.
            equipment().getOrNull((mouseX - left - 144) / 24)?.let { entry ->
                graphics.renderComponentTooltip(
                    font,
                    listOf(
                        entry.item.hoverName,
                        text("upgrade_count", entry.installed, entry.limit),
                        data.module?.let {
                            // Module-backed machines get a busy, install or installed hint; others
                            // get the native configuration text.
                            Component.translatable(
                                "gui.nexus_storage.module." + when {
                                    it.busy -> "busy"
                                    entry.installed == 0 -> "install_hint"
                                    else -> "installed_hint"
                                },
                            )
                        } ?: text("native_configuration"),
                    ),
                    mouseX,
                    mouseY,
                )
            }
        }
        val x = mouseX - left - 16
        val y = mouseY - top - 226
        // 352 = 16 × 22 and 44 = 2 × 22 bound the product grid; the index matches the drawing
        // formula. The take below keeps tooltips to products actually drawn.
        if (x in 0..<352 && y in 0..<44) {
            val index = y / 22 * 16 + x / 22
            data.products.take(if (exploring) 32 else 6).getOrNull(index)?.let {
                // Products without an item are shown by name only.
                if (it.item.isEmpty) graphics.renderTooltip(font, it.name, mouseX, mouseY) else graphics.renderTooltip(font, it.item, mouseX, mouseY)
            }
        }
    }

    private fun equipment() = data.module?.let {
        // A module is shown as one slot with limit 1: its expected item, and 1 installed if
        // anything is in it, otherwise 0.
        listOf(NexusMachineEquipment(it.expected, if (it.installed.isEmpty) 0 else 1, 1))
    } ?: data.equipment

    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollbar.visible && scrollY != 0.0 && mouseY >= top + 226 && mouseY < top + 226 + 44) {
            // Scrolling up moves one row back and scrolling down one row forward, only while the
            // pointer is over the grid rows.
            scrollbar.move(scrollbar.offset - if (scrollY > 0) 1 else -1)
            return true
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
    }

    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // All keys except these two codes go to the focused search field, so typing is not taken
        // as a screen shortcut.
        if (search.visible && search.isFocused && keyCode !in setOf(256, 258)) {
            search.keyPressed(keyCode, scanCode, modifiers)
            return true
        }
        if (scrollbar.visible && keyCode in setOf(266, 267, 268, 269)) return scrollbar.keyPressed(keyCode, scanCode, modifiers)
        return super.keyPressed(keyCode, scanCode, modifiers)
    }

    /**
     * Undoes the scale change made in init.
     */
    override fun removed() { super.removed(); NexusScreenScale.restore(minecraft!!) }

    override fun getNarrationMessage() = Component.empty().append(data.item.hoverName).append(". ").append(data.type).append(". ").append(data.status).append(". ").append(data.execution).append(". ").append(data.location).append(". ").append(text("recipes", data.recipes))

    /**
     * Returns to the terminal only while its menu is still open; otherwise closes all screens.
     */
    override fun onClose() { minecraft!!.setScreen(if (minecraft!!.player?.containerMenu == parent.menu) parent else null) }

    override fun isPauseScreen() = false

    /**
     * All machine texts share the "gui.nexus_storage.machine." key prefix.
     */
    private fun text(key: String, vararg args: Any) = Component.translatable("gui.nexus_storage.machine.$key", *args)
}
