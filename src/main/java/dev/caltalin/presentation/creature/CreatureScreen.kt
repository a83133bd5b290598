/*
 * Shows a client-side creature gallery whose whole state arrives from the server as the
 * CompoundTag `menu.view`. Each button, card, scrollbar and search edit sends a numbered action
 * through `send`. The server answers with a new view, and `refresh` then copies it into the
 * widgets. `containerTick` keeps re-sending the grouping preference and the search text until the
 * view echoes them back. A settings toggle swaps the gallery widgets for the grouping rows. Entity
 * previews are cached by group plus representative while they stay on the current page.
 */
package dev.caltalin.presentation.creature

import dev.caltalin.domain.creature.CreatureGrouping
import dev.caltalin.infrastructure.creature.CreatureActionPayload
import dev.caltalin.infrastructure.creature.CreatureMenu
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.terminal.NexusScreenScale
import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusIconButton
import dev.caltalin.presentation.widget.NexusIdentityHeader
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusSearchField
import dev.caltalin.presentation.widget.NexusSegmentedControl
import dev.caltalin.presentation.widget.NexusSettingRow
import dev.caltalin.presentation.widget.NexusTypography
import dev.caltalin.presentation.widget.ScrollRange

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Inventory
import net.neoforged.neoforge.network.PacketDistributor
import org.lwjgl.glfw.GLFW

class CreatureScreen(menu: CreatureMenu, inventory: Inventory, title: Component) :
    AbstractContainerScreen<CreatureMenu>(menu, inventory, title) {
    /**
     * Preview entities keyed by group + representative. A null entry does not stop a reload,
     * because `getOrPut` treats null as absent, so a failed load is tried again on each refresh.
     */
    private val previews = LinkedHashMap<String, LivingEntity?>()
    /**
     * One turntable is shared by every card and is closed in `removed`.
     */
    private val turntable = CreatureTurntable()
    private val cards = mutableListOf<CreatureCard>()
    /**
     * The last view tag applied by `refresh`, compared by identity. Setting it to null forces the
     * next `refresh` to rebuild all widget state.
     */
    private var displayed: CompoundTag? = null
    private lateinit var scrollbar: NexusScrollbar; private lateinit var enabled: NexusButton; private lateinit var area: NexusButton
    private lateinit var mode: NexusSegmentedControl; private lateinit var smaller: NexusIconButton; private lateinit var larger: NexusIconButton
    private lateinit var search: NexusSearchField; private lateinit var back: NexusButton; private lateinit var preferences: NexusIconButton
    private val groupingControls = CreatureGroupingControls(); private var groupingRows = emptyList<dev.caltalin.presentation.widget.NexusSettingRow>()
    /**
     * Both retry counters count down once per tick, and a value is only sent when its counter has
     * reached zero.
     */
    private var settingsOpen = false; private var preferenceRetry = 0; private var searchRetry = 0
    private val layout = CreatureGalleryLayout

    /**
     * The fixed panel size that `NexusScreenScale.fit` and every offset below are based on.
     */
    init { imageWidth = 540; imageHeight = 360 }

    /**
     * Widgets are rebuilt on every `init`, such as after a resize, so the typed query is saved
     * first. The scale must be fitted before the scaled size is read, and `super.init` then
     * centres `leftPos`/`topPos` from it.
     */
    override fun init() { val query = if (::search.isInitialized) search.value else ""; font = NexusFonts.font; NexusScreenScale.fit(minecraft!!, imageWidth, imageHeight); width = minecraft!!.window.guiScaledWidth; height = minecraft!!.window.guiScaledHeight; super.init()
        back = addRenderableWidget(NexusButton(leftPos + imageWidth - 16 - 140, topPos + 50, 108, text("terminal"), NexusGlyph.BACK) { send(7) }).also{it.height=24}
        preferences = addRenderableWidget(NexusIconButton(leftPos + imageWidth - 16 - 24, topPos + 50, 24, NexusActionIcon.BACK, CreatureGroupingControls.text("title")) { settingsOpen = !settingsOpen; displayed = null; refresh() })
        // Each edit sets the search delay to 2. Two quiet ticks (2→1, then 1→0) must pass before
        // `containerTick` sends the query, so fast typing sends only once.
        search = addRenderableWidget(NexusSearchField(font, leftPos + 16 + 8, topPos + 50, 508 - 16, 64, text("search"))).apply { value = query; setResponder { searchRetry = 2 } }
        // Sends the opposite of the server's current flag as 1 or 0, not the button's local state.
        enabled = addRenderableWidget(NexusButton(leftPos + 16, topPos + 82, 140, text("enabled"), NexusGlyph.POWER) { send(0, if (menu.view.getBoolean("enabled")) 0 else 1) }).also{it.height=24}
        area = addRenderableWidget(NexusButton(leftPos + 16 + 148, topPos + 82, 140, text("show_area"), NexusGlyph.EYE) { send(2, if (menu.view.getBoolean("show")) 0 else 1) }).also{it.height=24}
        mode = NexusSegmentedControl(196, listOf(text("capture"), text("release"))) { send(4,it) }.also{it.setPosition(leftPos + 16, topPos + 82); addRenderableWidget(it)}
        // The radius step is computed from the server value. `refresh` disables this button at 1
        // and the other at 8.
        smaller = addRenderableWidget(NexusIconButton(leftPos + 432, topPos + 82 + 2, 20, NexusActionIcon.REMOVE, text("radius_less")) { send(1, menu.view.getInt("radius") - 1) })
        larger = addRenderableWidget(NexusIconButton(leftPos + 502, topPos + 82 + 2, 20, NexusActionIcon.ADD, text("radius_more")) { send(1, menu.view.getInt("radius") + 1) })
        // The scrollbar reports its new offset as action 5.
        scrollbar = addRenderableWidget(NexusScrollbar(leftPos + 522, topPos + 116, 228) { send(5,it) })
        // Exactly 18 cards make one page, matching the 18 rows `refresh` takes from the view.
        // Clicking a card sends action 3 with the card's string.
        cards.clear(); repeat(18){ cards.add(addRenderableWidget(CreatureCard(leftPos+layout.x(it), topPos+layout.y(it), turntable) { send(3,0,it) })) }
        // A change to the grouping preference clears the retry delay, so the next tick sends
        // action 8 at once if the view differs.
        groupingRows = groupingControls.rows(leftPos+16, topPos+82, 508, true) { preferenceRetry = 0 }.onEach { addRenderableWidget(it) }
        // The widgets are new, so the cached view is dropped and refilled.
        displayed = null; refresh() }

    /**
     * Action codes used here: 0 enabled, 1 radius, 2 show area, 3 card, 4 capture/release, 5
     * scroll offset, 6 search, 7 back, 8 grouping.
     */
    private fun send(action: Int, number: Int = 0, value: String = "") { PacketDistributor.sendToServer(CreatureActionPayload(menu.containerId,menu.session,action,number,value)) }
    // Keeps re-sending the grouping preference and search query until the server view reflects them.
    override fun containerTick() { super.containerTick(); if (preferenceRetry>0) preferenceRetry--; if (searchRetry>0) searchRetry--; if (preferenceRetry==0 && menu.view.getInt("grouping") != TerminalPreferences.creatureGrouping().code) { send(8, TerminalPreferences.creatureGrouping().code); preferenceRetry = 5 } else if (searchRetry == 0 && menu.view.getString("search") != search.value.lowercase()) { send(6,0,search.value); searchRetry = 5 }; refresh() }

    /**
     * Returns early while the view is the same object. Changes made inside that tag are not picked
     * up until `displayed` is cleared.
     */
    private fun refresh() {
        val state = menu.view
        if (displayed === state) return
        displayed = state
        val device = state.getBoolean("device")
        groupingRows.forEach { it.visible = settingsOpen }
        groupingControls.refresh()
        search.visible = !settingsOpen
        back.visible = state.getBoolean("browser") && !settingsOpen
        preferences.message = CreatureGroupingControls.text(if (settingsOpen) "back" else "title")
        preferences.glyph = if (settingsOpen) NexusGlyph.BACK else NexusGlyph.SETTINGS
        preferences.tooltip = Tooltip.create(preferences.message)
        // The search frame is 476 wide, or 360 when the back button takes its 116 pixels. The text
        // field itself is 16 narrower.
        val width = (508 - 32) - (if (back.visible) 116 else 0)
        search.width = width - 16
        search.frame(leftPos + 16, topPos + 50, width, 24, true)
        enabled.visible = device && !settingsOpen; enabled.selected = state.getBoolean("enabled"); enabled.message = text(if (enabled.selected) "enabled" else "disabled")
        mode.visible = state.getBoolean("tablet") && !settingsOpen; mode.selectedIndex = if (state.getBoolean("capture")) 0 else 1
        smaller.visible = device && !settingsOpen; larger.visible = device && !settingsOpen; area.visible = device && !settingsOpen; area.selected = state.getBoolean("show"); area.message = text(if (area.selected) "hide_area" else "show_area")
        // These checks hold the radius between 1 and 8 on this side. The server's value is still
        // what is shown.
        smaller.active = state.getInt("radius")>1; larger.active = state.getInt("radius")<8
        // The range is built from the server's total and a page of 18. The scrollbar only shows
        // when that range has any room to move.
        scrollbar.range = ScrollRange(state.getInt("total"), 18); scrollbar.offset = state.getInt("offset"); scrollbar.active = scrollbar.range.maximum>0; scrollbar.visible = scrollbar.active && !settingsOpen
        // Tag type 10 reads the list as compounds. Extra rows past 18 are ignored, since there are
        // only 18 cards.
        val rows = state.getList("rows", 10).take(18).map { it as CompoundTag }
        // Drops cached previews for rows no longer on the page, so the cache stays within one
        // page.
        previews.keys.retainAll(rows.map { it.getString("group") + it.getString("representative") }.toSet())
        cards.forEachIndexed { index, card ->
            val row = rows.getOrNull(index)
            card.visible = row != null && !settingsOpen
            if (row != null) {
                val group = row.getString("group")
                val key = group + row.getString("representative")
                // Builds the preview from the row's saved entity data in the client level.
                // Anything that is not a LivingEntity becomes null.
                val mob = previews.getOrPut(key) { (EntityType.loadEntityRecursive(row.getCompound("preview"), minecraft!!.level!!) { it } as? LivingEntity?) }
                val type = row.getString("type")
                // Type 99 accepts any numeric tag, so health is passed as a float when present and
                // null when the row has none.
                card.show(group, type, mob, row.getLong("count"), if (row.contains("health", 99)) row.getFloat("health") else null, CreatureGrouping.decode(state.getInt("grouping")))
                card.visible = !settingsOpen
                // Cards are selectable on a tablet, or on a device in release mode (capture
                // false), and only while online.
                card.selectable = (state.getBoolean("tablet") || device && !state.getBoolean("capture")) && state.getBoolean("online")
                card.chosen = group == state.getString("selected")
            }
        }
    }

    /**
     * Calls `refresh` every frame, so a new view applies before drawing. It also sets one
     * turntable angle on every card. The radius strip and label are drawn only for devices outside
     * settings, and the empty-state text appears when the total is 0.
     */
    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) { refresh(); val angle = CreatureTurntable.angle(); cards.forEach{it.angle = angle}; NexusPanel.draw(graphics, leftPos, topPos, imageWidth, imageHeight, NexusTheme.Background.base, NexusTheme.Border.strong); if (!settingsOpen && menu.view.getBoolean("device")) NexusPanel.draw(graphics, leftPos+312, topPos+82, 212, 24, NexusTheme.Background.surface); graphics.flush(); NexusIdentityHeader.draw(graphics, leftPos, topPos, imageWidth, title, status = text(if (menu.view.getBoolean("online")) "online" else "offline"), online = menu.view.getBoolean("online")); if (settingsOpen) { NexusTypography.vertical(graphics, CreatureGroupingControls.text("title"), leftPos+16, topPos+50+12f, 508-40, NexusTheme.Text.primary); NexusTypography.vertical(graphics, CreatureGroupingControls.text("preserved"), leftPos+16, topPos+360-24f, 508, NexusTheme.Text.secondary, 0.8f) } else if (menu.view.getBoolean("device")) { NexusTypography.vertical(graphics, text("radius_label"), leftPos+324, topPos+82+12f, 96, NexusTheme.Text.secondary, .9f); NexusTypography.centered(graphics, Component.literal(menu.view.getInt("radius").toString()), leftPos+477f, topPos+82+12f, 42, NexusTheme.Text.primary) }; if (!settingsOpen && menu.view.getInt("total")==0) NexusTypography.centered(graphics, text("empty"), leftPos+imageWidth/2f, topPos+218f, imageWidth-48, NexusTheme.Text.secondary); graphics.flush() }
    /**
     * The wheel works only over the card area (y 116 to 344). Each notch moves the offset by 6
     * entries, up decreasing it. Outside that area the event goes to the default handler.
     */
    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean = if (!settingsOpen && scrollY != 0.0 && mouseX >= leftPos+16 && mouseX < leftPos+imageWidth-8 && mouseY >= topPos+116 && mouseY < topPos+116+228 && scrollbar.active) { scrollbar.move(scrollbar.offset + if (scrollY>0) -6 else 6); true } else super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)

    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape first closes the settings view instead of the whole screen.
        if (settingsOpen && keyCode == 256) { settingsOpen = false; displayed = null; refresh(); return true }
        // Ctrl+K focuses the search field and selects all its text: the cursor goes to the end and
        // the highlight to 0.
        if (search.visible && keyCode == GLFW.GLFW_KEY_K && hasControlDown()) { focused = search; search.moveCursorToEnd(false); search.setHighlightPos(0); return true }
        // A focused search field takes every key except Escape and Tab. This stops typed letters,
        // such as the inventory key, from closing the screen.
        if (search.visible && search.isFocused && keyCode != GLFW.GLFW_KEY_ESCAPE && keyCode != GLFW.GLFW_KEY_TAB) return search.keyPressed(keyCode,scanCode,modifiers)
        // Page and Home/End keys go to the scrollbar only when it is shown.
        if (!settingsOpen && scrollbar.visible && keyCode in setOf(GLFW.GLFW_KEY_PAGE_UP, GLFW.GLFW_KEY_PAGE_DOWN, GLFW.GLFW_KEY_HOME, GLFW.GLFW_KEY_END)) return scrollbar.keyPressed(keyCode, scanCode, modifiers)
        return super.keyPressed(keyCode, scanCode, modifiers)
    }

    /**
     * Leaves out the default title and inventory labels; the header is drawn in `renderBg`
     * instead.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) = Unit
    /**
     * Undoes what `init` set up: the preview cache, the turntable and the screen scale from
     * `NexusScreenScale.fit`.
     */
    override fun removed() { super.removed(); previews.clear(); turntable.close(); NexusScreenScale.restore(minecraft!!) }
    /**
     * All labels come from translation keys under the creature prefix.
     */
    private fun text(key: String, vararg args: Any): MutableComponent = Component.translatable("gui.nexus_storage.creature.$key", *args)
}
