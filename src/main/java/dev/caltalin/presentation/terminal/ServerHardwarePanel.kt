/*
 * Drives the server hardware view of the terminal: a category-filtered grid of twelve hardware
 * bays with a scrollbar, previous and next server buttons, and an evacuate button. widgets()
 * builds every control at the screen origin, and update() then syncs them from the menu's device
 * readout. The draw, tooltip and highlight methods paint overlays, and drag, release and scroll
 * handle mouse input. Clicking a bay sends an install, transport or remove action through the send
 * callback. Dragging an item out of a bay and releasing over an inventory slot stores a pending
 * deposit, which a later update() finishes once the item is on the cursor.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.HardwareBayReadout
import dev.caltalin.infrastructure.network.ServerStatus
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusHardwareBay
import dev.caltalin.presentation.widget.NexusIconButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusTypography
import dev.caltalin.presentation.widget.ScrollRange

import java.util.UUID

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.screens.Screen
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack

internal class ServerHardwarePanel(
    private val menu: NexusTerminalMenu,
    private val font: Font,
    private val send: (TerminalAction, Int?, UUID?) -> Unit,
) {
    private val bays = mutableListOf<NexusHardwareBay>()
    private val categories = mutableListOf<NexusButton>()
    /**
     * Holds the first element of one categoryKinds pair; "all" turns filtering off.
     */
    private var category = "all"
    private val categoryKinds = listOf(
        "all" to NexusGlyph.ALL,
        "compute" to NexusGlyph.CPU,
        "memory" to NexusGlyph.MEMORY,
        "storage" to NexusGlyph.DRIVE,
        "connectivity" to NexusGlyph.CONNECTIVITY,
    )
    /**
     * Holds the font cache key from the last category layout; widgets() clears it so new buttons
     * are laid out again.
     */
    private var labelMetricsKey = ""
    private lateinit var previous: NexusIconButton
    private lateinit var next: NexusIconButton
    private lateinit var evacuate: NexusButton
    private lateinit var scrollbar: NexusScrollbar
    /**
     * The screen's left and top, used to turn the menu's slot coordinates into screen coordinates.
     */
    private var originX = 0
    private var originY = 0
    /**
     * A drag is armed only when a click takes an installed item out with an empty cursor and no
     * removal problem; release() reads and resets both flags.
     */
    private var pickupStarted = false
    private var pickupDragged = false
    /**
     * The menu slot index to drop the carried item into, and the number of update() calls spent
     * waiting for it.
     */
    private var pendingDeposit: Int? = null
    private var pendingTicks = 0
    /**
     * A real bay index from HardwareBayReadout.index, not a grid position.
     */
    private var selected = 0
    private var serverPosition: BlockPos? = null

    val visible get() = menu.view?.mode == TerminalMode.SERVERS && menu.device?.server != null
    /**
     * CPU and MOTHERBOARD both count as compute, and any kind not listed counts as connectivity.
     */
    private val filtered get() = menu.device?.server?.bays.orEmpty().filter {
        category == "all" || when (it.kind.name) {
            "CPU" -> "compute"
            "MOTHERBOARD" -> "compute"
            "RAM" -> "memory"
            "DRIVE" -> "storage"
            else -> "connectivity"
        } == category
    }
    /**
     * singleOrNull gives null when no drive, or more than one drive, reports the selected bay.
     */
    private val drive get() = menu.device?.server?.drives?.singleOrNull { it.bay == selected }
    /**
     * Maps a grid cell to the filtered list at four bays per scrolled row; with offset 2, cell 5
     * reads entry 13, and cells past the end give null.
     */
    private fun slot(index: Int): HardwareBayReadout? =
        filtered.getOrNull(scrollbar.offset * 4 + index)
    private fun label(index: Int) = slot(index)?.let { text("kind.${it.kind.name.lowercase()}", it.number) } ?: Component.empty()

    fun widgets(left: Int, top: Int): List<AbstractWidget> {
        bays.clear()
        categories.clear()
        categoryKinds.forEach { (kind, icon) ->
            categories += NexusButton(left + 132, top + 72, 1, text("category.$kind"), icon) {
                category = kind
                // Scrolling restarts at the first row so the new filter never opens on a row past
                // its end.
                scrollbar.offset = 0
                update()
            }.also { it.height = 20 }
        }
        labelMetricsKey = ""
        originX = left
        originY = top
        scrollbar = NexusScrollbar(left + 660, top + 96, 168) { update() }
        previous = NexusIconButton(left + 550, top + 58, 16, NexusActionIcon.BACK, text("previous_server")) {
            send(TerminalAction.PREVIOUS_SERVER, 0, null)
        }
        next = NexusIconButton(left + 660, top + 58, 16, NexusActionIcon.FORWARD, text("next_server")) {
            send(TerminalAction.NEXT_SERVER, 0, null)
        }
        // Lays out four columns 131 px apart and three rows 56 px apart; cell 5 sits in column 1,
        // row 1, at (left+263, top+152).
        repeat(12) { index ->
            bays += NexusHardwareBay(left + 132 + (index % 4) * 131, top + 96 + (index / 4) * 56) {
                // An empty cell resets the selection to bay 0 before returning.
                selected = slot(index)?.index ?: 0
                val filteredSlot = slot(index) ?: return@NexusHardwareBay
                val installed = menu.device?.server?.items?.getOrNull(selected)?.isEmpty == false
                if (installed || !menu.carried.isEmpty) {
                    pickupStarted = installed && menu.carried.isEmpty && filteredSlot.removalProblem.isEmpty()
                    pickupDragged = false
                    // A carried item is installed; otherwise a drive in the bay is transported,
                    // and anything else is removed.
                    val action = if (!menu.carried.isEmpty) TerminalAction.INSTALL_HARDWARE
                    else if (drive != null) TerminalAction.TRANSPORT_DRIVE
                    else TerminalAction.REMOVE_HARDWARE
                    send(action, selected, menu.device?.server?.token)
                }
            }
        }
        evacuate = NexusButton(left + 132, top + 270, 128, text("evacuate"), NexusGlyph.EVACUATE) {
            send(TerminalAction.EVACUATE_DRIVE, selected, menu.device?.server?.token)
        }
        return bays + categories + listOf(evacuate, previous, next, scrollbar)
    }

    /**
     * Runs only when the font key changes. It splits 536 px, minus 4 px gaps, in proportion to
     * each label's minimum width, and the last button takes the remainder to absorb rounding. With
     * five equal labels, each gets 520/5 = 104 px, and the last gets 536 − 432 = 104 px.
     */
    private fun positionCategories() {
        val key = NexusFonts.cacheKey()
        if (key == labelMetricsKey) return
        labelMetricsKey = key
        val gap = 4
        val desired = categories.map { NexusButton.minimumWidth(listOf(it.message)) }
        val width = 536
        val available = width - gap * (categories.size - 1)
        var offset = 0
        categories.forEachIndexed { index, button ->
            button.x = originX + 132 + offset
            button.width = if (index == categories.lastIndex) width - offset
            else (available.toDouble() * desired[index] / desired.sum()).toInt()
            offset += button.width + gap
        }
    }

    fun update() {
        positionCategories()
        // Drops the carried hardware into the slot it was dragged onto once it has arrived on the cursor.
        pendingDeposit?.let { slot ->
            if (!menu.carried.isEmpty) {
                val client = Minecraft.getInstance()
                client.gameMode?.handleInventoryMouseClick(
                    menu.containerId, slot, 0, ClickType.PICKUP, client.player!!,
                )
                // Clearing the slot sends the pickup click only once; without a carried item, the
                // wait ends after 60 calls.
                pendingDeposit = null
            } else if (++pendingTicks >= 60) pendingDeposit = null
        }
        val server = menu.device?.server
        categories.forEachIndexed { index, button ->
            button.visible = visible
            button.selected = category == categoryKinds[index].first
        }
        // A different server position resets the selection and scroll so a stale bay index is not
        // carried over.
        if (serverPosition != server?.position) {
            serverPosition = server?.position
            selected = 0
            scrollbar.offset = 0
        }
        // The range holds one row per four bays, rounded up, with three rows in view; 13 bays give
        // 4 rows.
        scrollbar.range = ScrollRange((filtered.size + 3) / 4, 3)
        // Clamping keeps the offset valid after a filter or server change shrinks the range.
        scrollbar.offset = scrollbar.range.clamp(scrollbar.offset)
        scrollbar.visible = visible && scrollbar.range.maximum > 0
        // Server navigation shows in SERVERS or HOST mode only when the device reports more than
        // one server.
        val multiple = menu.view?.mode in setOf(TerminalMode.SERVERS, TerminalMode.HOST) &&
            (server?.count ?: 0) > 1
        previous.visible = multiple
        next.visible = multiple
        bays.forEachIndexed { index, bay ->
            val filteredSlot = slot(index)
            val realIndex = filteredSlot?.index
            bay.visible = visible && realIndex != null
            bay.item = realIndex?.let { server?.items?.getOrNull(it) } ?: ItemStack.EMPTY
            bay.message = if (bay.item.isEmpty) text("bay", label(index)) else bay.item.hoverName
            bay.selected = realIndex == selected
            bay.label = label(index)
            // A bay is marked protected whenever its readout names a removal problem.
            bay.`protected` = !filteredSlot?.removalProblem.isNullOrEmpty()
        }
        val selectedDrive = drive
        // Evacuation is offered only for an occupied drive whose bay passes the current filter, so
        // a hidden bay cannot be evacuated.
        evacuate.visible = visible && selectedDrive?.occupied == true && filtered.any { it.index == selected }
        evacuate.message = text(if (selectedDrive?.evacuating == true) "cancel_migration" else "evacuate")
        evacuate.active = menu.carried.isEmpty
    }

    fun draw(graphics: GuiGraphics) {
        val server = menu.device?.server ?: return
        if (previous.visible) {
            // The position is shown one-based, so index 0 of 3 reads as 1 of 3.
            NexusTypography.centered(graphics, text("server_index", server.index + 1, server.count), 610f, 66f, 80, NexusTheme.Text.accent, 0.85f)
        }
        // Any status other than READY is drawn as a warning below the grid.
        if (visible && server.status != ServerStatus.READY) {
            NexusTypography.draw(graphics, text("status.${server.status.name.lowercase()}"), 276, 276, 380, NexusTheme.Status.warning, 0.75f)
        }
    }

    fun tooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        val server = menu.device?.server
        // Shows the selected server's coordinates and dimension while either navigation arrow is
        // hovered.
        if (previous.visible && server != null && (previous.isHovered || next.isHovered)) {
            val tip = listOf(
                text("server_position", server.position.x, server.position.y, server.position.z),
                Component.literal(server.dimension),
            )
            graphics.renderComponentTooltip(font, tip, mouseX, mouseY)
        }
        bays.firstOrNull { it.visible && it.isHovered }?.let { bay ->
            val selected = slot(bays.indexOf(bay))?.index
            // The drive is matched by the hovered cell's real bay index, not by the selection.
            val item = server?.drives?.singleOrNull { selected != null && it.bay == selected }
            // The migration line appears only while the drive is evacuating, and the reservations
            // line only when it is reserved.
            val driveLines = item?.let {
                listOfNotNull(
                    text("drive_items", it.items, it.itemCapacity),
                    text("drive_fluids", it.fluids, it.fluidCapacity),
                    text(if (it.occupied || it.reserved) "drive_migration" else "drive_ready").takeIf { _ -> it.evacuating },
                    text("drive_reservations").takeIf { _ -> it.reserved },
                )
            }.orEmpty()
            val base = if (bay.item.isEmpty) listOf(bay.message)
            else Screen.getTooltipFromItem(Minecraft.getInstance(), bay.item)
            val problem = slot(bays.indexOf(bay))?.removalProblem
            val status = problem?.takeIf { it.isNotEmpty() }?.let {
                Component.translatable("gui.nexus_storage.error.$it")
            }
            // The hint follows the click action for an empty cursor: install for an empty bay,
            // transport for an occupied drive, and remove otherwise.
            val hint = text(if (bay.item.isEmpty) "install_hint" else if (item?.occupied == true) "transport_hint" else "remove_hint")
            graphics.renderComponentTooltip(font, base + driveLines + listOfNotNull(status) + hint, mouseX, mouseY)
        }
        if (evacuate.visible && evacuate.isHovered) {
            graphics.renderComponentTooltip(font, listOf(text("evacuate_hint")), mouseX, mouseY)
        }
    }

    fun highlightInventory(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        if (!visible) return
        // Uses the hovered bay's compatibility mask; with mask 0b101, only container slots 0 and 2
        // get a highlight.
        val bayIndex = bays.indexOfFirst { it.visible && it.isMouseOver(mouseX.toDouble(), mouseY.toDouble()) }
        if (bayIndex < 0) return
        val bay = slot(bayIndex) ?: return
        // compatibleSlots is a bitmask over container slot indices.
        menu.slots.forEach { slot ->
            if ((bay.compatibleSlots and (1L shl slot.containerSlot)) != 0L) {
                NexusPanel.draw(graphics, originX + slot.x - 1, originY + slot.y - 1, 18, 18, NexusTheme.Panel.selected, NexusTheme.Border.accent)
            }
        }
    }

    fun drag(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // A scrollbar drag takes priority over an item drag.
        if (scrollbar.visible && scrollbar.dragging) return scrollbar.mouseDragged(mouseX, mouseY, button, dx, dy)
        if (button == 0 && pickupStarted) {
            pickupDragged = true
            return true
        }
        return false
    }

    fun release(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return false
        if (scrollbar.dragging) {
            scrollbar.mouseReleased(mouseX, mouseY, button)
            return true
        }
        // A deposit needs both a click that armed the pickup and a drag afterwards; a plain click
        // resets the flags and does nothing more.
        val deposit = pickupStarted && pickupDragged
        pickupStarted = false
        pickupDragged = false
        if (!deposit) return false
        // Hit-tests the 16 px square of each menu slot; a miss leaves no deposit pending.
        pendingDeposit = menu.slots.indexOfFirst {
            mouseX >= originX + it.x && mouseX < originX + it.x + 16 &&
                mouseY >= originY + it.y && mouseY < originY + it.y + 16
        }.takeIf { it >= 0 }
        pendingTicks = 0
        return true
    }

    fun scroll(mouseX: Double, mouseY: Double, delta: Double): Boolean {
        // Scrolling counts only between the first bay's left edge and the scrollbar's right edge,
        // within the scrollbar's vertical span.
        if (!scrollbar.visible || delta == 0.0 ||
            mouseX !in bays.first().x.toDouble()..(scrollbar.x + scrollbar.width).toDouble() ||
            mouseY !in scrollbar.y.toDouble()..(scrollbar.y + scrollbar.height).toDouble()) return false
        // A positive delta, such as the wheel moving up, scrolls one row toward the top.
        scrollbar.move(scrollbar.offset - if (delta > 0.0) 1 else -1)
        return true
    }

    /**
     * Every key is resolved under the gui.nexus_storage.hardware namespace.
     */
    private fun text(key: String, vararg arguments: Any) =
        Component.translatable("gui.nexus_storage.hardware.$key", *arguments)
}
