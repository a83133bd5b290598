/*
 * Client screen for a storage network terminal. It lays out a fixed 688×424 panel with a sidebar,
 * search and filter controls, a 96-slot resource grid, list and job rows, a 3×3 machine bay and
 * several sub-panels, and turns every click or edit into a TerminalActionPayload sent to the
 * server through send. The server's answer comes back as menu.view, menu.displayedRows and
 * menu.displayedPanels. Each tick, containerTick first reconciles local state with that view
 * (creature grouping, pending scroll, search text, previews), then updateControls rebuilds every
 * widget's visibility, label and enabled state from it. renderBg, renderLabels and render draw
 * from the same state, and the input overrides give gestures and sub-panels the first chance at
 * each event before the scrollbar and the base screen.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.network.TerminalJobFilter
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalResourceFilter
import dev.caltalin.infrastructure.network.TerminalSort
import dev.caltalin.presentation.creature.CreatureSlotPreviews
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusFilterIconButton
import dev.caltalin.presentation.widget.NexusIconButton
import dev.caltalin.presentation.widget.NexusJobRow
import dev.caltalin.presentation.widget.NexusListRow
import dev.caltalin.presentation.widget.NexusMachineSlot
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusResourceFilterButton
import dev.caltalin.presentation.widget.NexusResourceSlot
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusSearchField
import dev.caltalin.presentation.widget.NexusSidebarItem
import dev.caltalin.presentation.widget.NexusTypography
import dev.caltalin.presentation.widget.ScrollRange

import java.time.Duration
import java.util.UUID

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.network.PacketDistributor
import org.lwjgl.glfw.GLFW

/**
 * Client-side state such as selection, search mode, pending scroll and quantity text lives in
 * fields, because init rebuilds every widget on each resize.
 */
class NexusTerminalScreen(
    menu: NexusTerminalMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<NexusTerminalMenu>(menu, inventory, title) {
    /**
     * The sub-panels are built once per screen. Their widgets are added again in every init call.
     */
    private val technology = TechnologyPanel(menu, NexusFonts.font)
    /**
     * The first callback forwards panel actions with a token. The second opens a machine screen
     * whose parent is this screen.
     */
    private val localDevice = LocalDevicePanel(
        menu,
        { action, token -> send(action, token = token) },
        { machine -> minecraft!!.setScreen(NexusMachineScreen(this, machine, true)) },
    )
    private val dashboard = TerminalDashboard(menu, NexusFonts.font)
    /**
     * The lambda reads creaturePreviews, which is declared further down. That works because the
     * chrome only invokes it while drawing, after construction has finished.
     */
    private val chrome = TerminalChrome(menu) { graphics, module ->
        creaturePreviews.draw(graphics, module, 0, 0, 16)
    }
    /**
     * This is assigned in init only after machineSlots is filled. The slot callbacks read it
     * lazily, so they can be created first.
     */
    private lateinit var machineGestures: MachineBayGestures
    private lateinit var interfaceMode: NexusButton
    /**
     * A null row from the hardware panel is sent as row 0.
     */
    private val hardware = ServerHardwarePanel(menu, NexusFonts.font) { action, row, token ->
        send(action, row ?: 0, token = token)
    }
    private val machineSlots = ArrayList<NexusMachineSlot>()
    /**
     * Index into the machine bay, set through the MachineBayGestures callback. updateControls and
     * the dashboard use it for highlighting.
     */
    private var selectedMachine = 0
    private val resourceFilters = ArrayList<NexusResourceFilterButton>()
    private val creaturePreviews = CreatureSlotPreviews()
    /**
     * A linked map keeps the sidebar in the order of TerminalChrome.navigation.
     */
    private val navigation = linkedMapOf<TerminalMode, NexusButton>()
    private val jobRows = ArrayList<NexusJobRow>()
    private lateinit var details: NexusButton
    private val resourceSlots = ArrayList<NexusResourceSlot>()
    private val panelSlots = ArrayList<NexusListRow>()
    private val settings = TerminalSettingsPanel()
    private lateinit var search: NexusSearchField
    /**
     * Modes whose search text has already been loaded in this screen. The first visit reads the
     * saved preference; later visits take the server's query.
     */
    private val visitedSearchModes = LinkedHashSet<TerminalMode>()
    private lateinit var action: NexusButton
    private lateinit var scrollbar: NexusScrollbar
    /**
     * Scroll row the user asked for that the server has not confirmed yet. containerTick resends
     * it until view.scrollRow matches.
     */
    private var requestedScroll: Int? = null
    /**
     * The mode that requestedScroll belongs to. When the mode changes, any pending request is
     * dropped.
     */
    private var scrollMode: TerminalMode? = null
    /**
     * Holds the search text across init so a resize does not wipe what was typed.
     */
    private var sentQuery = ""
    private var searchMode = TerminalMode.STORAGE
    private var searchStarted = false
    /**
     * The last text exchanged with SearchOverlayBridge. A different value read from the overlay
     * means the user typed there.
     */
    private var overlayQuery: String? = null
    private lateinit var quantity: NexusSearchField
    private lateinit var maximum: NexusButton
    /**
     * Kept as text so it survives init and can be pushed into the quantity field by useQuantity.
     */
    private var requestedQuantity = "1"
    private val quickDeposit = QuickDepositGesture()
    private lateinit var creatureFilter: NexusFilterIconButton
    private lateinit var filter: NexusButton
    private lateinit var sort: NexusButton
    /**
     * Page-relative index into displayedRows, displayedPanels or the job rows. Filter, tab and
     * scroll changes reset it to 0 because the rows behind the index change.
     */
    private var selected = 0
    /**
     * Counts ticks on the local page so a machine inspection is requested once every 20 ticks.
     */
    private var localInspectionTicks = 0

    init {
        // These dimensions match the size passed to NexusScreenScale.fit in init.
        imageWidth = 688
        imageHeight = 424
    }

    /**
     * Runs on the first open and again on every resize. All widget lists are cleared and rebuilt,
     * and preserved values are copied back from fields.
     */
    override fun init() {
        font = NexusFonts.font
        // The GUI scale is fitted first and width/height are re-read from the scaled window, so
        // super.init centres leftPos/topPos with the new values.
        NexusScreenScale.fit(minecraft!!, 688, 424)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        // On the first init search does not exist yet, so sentQuery keeps its empty start value.
        if (::search.isInitialized) sentQuery = search.value
        super.init()
        navigation.clear()
        resourceSlots.clear()
        panelSlots.clear()
        machineSlots.clear()
        jobRows.clear()
        search = addRenderableWidget(
            NexusSearchField(font, leftPos + 132 + 6, topPos + 64 + 6, 420, 64)
                .frame(leftPos + 132, topPos + 64, 432, searchIcon = true),
        )
        search.value = sentQuery
        // Every edit restarts the 3-tick debounce that containerTick counts down. When overlay
        // sync applies, the text is also mirrored to the overlay.
        search.setResponder { query ->
            searchDelay = 3
            if (syncSearch()) {
                SearchOverlayBridge.write?.invoke(query)
                overlayQuery = query
            }
        }
        resourceFilters.clear()
        // Sits at offset 72, the fourth 24-pixel slot of the filter row. The category buttons
        // below place index 0–2 at 0, 24 and 48, and index 3 at (3+1)×24 = 96.
        creatureFilter = addRenderableWidget(
            NexusFilterIconButton(
                leftPos + 132 + 72,
                topPos + 64 + 24,
                text("creature.title"),
                { selected = 0; send(TerminalAction.TOGGLE_CREATURE_FILTER) },
                NexusGlyph.CREATURE,
            ),
        )
        // The fourth button position is left free for the creature filter.
        TerminalVisualLayout.resourceCategories.forEachIndexed { index, category ->
            resourceFilters += addRenderableWidget(
                NexusResourceFilterButton(
                    leftPos + 132 + (index + if (index >= 3) 1 else 0) * 24,
                    topPos + 64 + 24,
                    category,
                ) { selected = 0; send(TerminalAction.TOGGLE_RESOURCE_FILTER, category.ordinal) },
            )
        }
        // Shares its position with the first category button. updateControls shows it only in JOBS
        // and the category buttons only in STORAGE or CRAFTING, so they never appear together.
        filter = button(132, 88, 72, "filter.items", NexusGlyph.FILTER) {
            selected = 0; send(TerminalAction.FILTER)
        }
        // Each tab sends the action with the same name as its mode. valueOf throws if a navigation
        // mode has no matching TerminalAction. The y set here is provisional; updateControls
        // repositions visible tabs.
        TerminalChrome.navigation.forEachIndexed { index, mode ->
            val key = mode.name.lowercase()
            val item = NexusSidebarItem(
                leftPos + 8, topPos + 64 + index * 24,
                108, mode, text("tab.$key"),
            ) { selected = 0; send(TerminalAction.valueOf(mode.name)) }
            item.height = 20
            navigation[mode] = addRenderableWidget(item)
        }
        // The digit-only filter still accepts an empty string. Later reads fall back to 0 through
        // toIntOrNull.
        quantity = addRenderableWidget(NexusSearchField(font, leftPos + 8 + 4, topPos + 324 + 4, 36, 5))
        quantity.value = requestedQuantity
        quantity.setFilter { value -> value.all(Char::isDigit) }
        quantity.setResponder { value -> requestedQuantity = value }
        // Sends CRAFTABLE for the currently selected row index.
        maximum = button(56, 324, 60, "maximum", NexusGlyph.MAXIMUM) { send(TerminalAction.CRAFTABLE, selected) }
        // The dispatch follows the mode the same way the label and glyph tables in updateControls
        // do. In JOBS the token is the selected row's job, or null when that row is absent.
        action = button(132, 284, 140, "deposit", NexusGlyph.IMPORTER) {
            when (menu.view?.mode) {
                TerminalMode.CRAFTING -> send(TerminalAction.PREVIEW, selected, quantity = quantity.value.toIntOrNull() ?: 0)
                TerminalMode.SERVERS -> send(TerminalAction.HOST)
                TerminalMode.JOBS -> send(TerminalAction.CANCEL, selected, token = menu.displayedRows[selected]?.job)
                TerminalMode.MACHINES, TerminalMode.NETWORK -> inspect()
                else -> send(TerminalAction.DEPOSIT)
            }
        }
        details = button(8, 324, 108, "details", NexusGlyph.DETAILS, NexusTerminalInspect(this))
        sort = addRenderableWidget(NexusIconButton(
            leftPos + 648,
            topPos + 64,
            20,
            NexusActionIcon.SORT,
            text("sort.name"),
        ) { send(TerminalAction.SORT) })
        sort.setTooltipDelay(Duration.ofMillis(300L))
        // The callback only records the requested row. containerTick sends it. Selection resets
        // because row indices are relative to the page.
        scrollbar = addRenderableWidget(NexusScrollbar(
            leftPos + 488,
            topPos + 112,
            132,
        ) { row ->
            requestedScroll = row
            selected = 0
        })
        // 96 slots form 16 columns × 6 rows on a 22-pixel pitch. For example, row 17 is column 1,
        // row 1, at offset (154, 134).
        repeat(96) { row ->
            resourceSlots += addRenderableWidget(NexusResourceSlot(
                leftPos + 132 + row % 16 * 22,
                topPos + 112 + row / 16 * 22,
                creaturePreviews,
            ) { single ->
                selected = row
                // With a stack on the cursor, clicking an empty slot, an item row or a creature
                // row deposits. Otherwise a non-creature row is taken, one item or a stack
                // depending on single. An empty-handed click on a creature row sends nothing.
                if (menu.view?.mode == TerminalMode.STORAGE) {
                    val desiredRow = menu.displayedRows[row]
                    if (!menu.carried.isEmpty && (desiredRow == null || !desiredRow.item.isEmpty || desiredRow.creature != null)) {
                        send(TerminalAction.DEPOSIT)
                    } else if (desiredRow?.creature == null) {
                        send(
                        if (single) TerminalAction.TAKE_ONE else TerminalAction.TAKE_STACK,
                        row)
                    }
                } else if (menu.view?.mode == TerminalMode.CRAFTING) {
                    // In crafting mode a click opens the quantity dialog for that row instead of
                    // sending an action.
                    val craftableRow = menu.displayedRows[row]
                    if (craftableRow != null) minecraft!!.setScreen(NexusCraftQuantityScreen(this, craftableRow))
                }
            })
        }
        // Six panel rows on a 26-pixel pitch span 156 pixels, the scrollbar height used in
        // MACHINES mode.
        repeat(6) { row ->
            panelSlots += addRenderableWidget(NexusListRow(
                leftPos + 132,
                topPos + 112 + row * 26,
                536,
            ) { selected = row; inspect() })
        }
        // Job rows use the 22-pixel pitch, so six of them fill the same 132 pixels as the grid.
        repeat(6) { row ->
            jobRows += addRenderableWidget(NexusJobRow(
                leftPos + 132,
                topPos + 112 + row * 22,
                536,
            ) { selected = row; inspect() })
        }
        settings.widgets(leftPos, topPos) {
            minecraft!!.setScreen(NexusSecurityScreen(this))
        }.forEach { addRenderableWidget(it) }
        // A 3×3 bay on a 30-pixel pitch. For example, index 4 is column 1, row 1, at offset (30,
        // 30).
        repeat(9) { row ->
            machineSlots += addRenderableWidget(NexusMachineSlot(
                leftPos + 132 + row % 3 * 30,
                topPos + 64 + row / 3 * 30,
            ) { machineGestures.activate(row) })
        }
        // Built after machineSlots is filled so the gestures get the full list. The last callback
        // performs a left-button PICKUP click on a menu slot through the game mode.
        machineGestures = MachineBayGestures(
        menu,
        machineSlots,
        { action, token -> send(action, token = token) },
        { selectedMachine = it },
        NexusTerminalInventorySlotLookup(this),
        { slot ->
            minecraft!!.gameMode?.handleInventoryMouseClick(
                menu.containerId,
                slot,
                0,
                ClickType.PICKUP,
                minecraft!!.player!!,
            )
        },
    )
        interfaceMode = button(
            132,
            264,
            536,
            "interface_mode",
            NexusGlyph.EXTERNAL,
        ) {
            send(TerminalAction.INTERFACE_MODE)
        }
        hardware.widgets(leftPos, topPos).forEach { addRenderableWidget(it) }
        technology.widgets(leftPos, topPos).forEach { addRenderableWidget(it) }
        localDevice.widgets(leftPos, topPos).forEach { addRenderableWidget(it) }
        // Runs once here so the first frame reflects the menu before any tick has happened.
        updateControls()
    }

    /**
     * Checks the tracked searchMode, not the live view mode, so it follows the mode containerTick
     * last switched to.
     */
    private fun syncSearch(): Boolean =
        searchMode in setOf(TerminalMode.STORAGE, TerminalMode.CRAFTING) &&
            TerminalPreferences.syncJei.get() &&
            SearchOverlayBridge.available

    /**
     * Step order matters: the view is reconciled and widgets refreshed before scroll, search and
     * preview handling read them.
     */
    override fun containerTick() {
        super.containerTick()
        // groupingRetry counts down. While the view's grouping code differs from the preference
        // and the device is a TERMINAL, the request is resent every 5 ticks. With no view the
        // codes count as different. Other device roles send nothing and check again next tick.
        if (groupingRetry > 0) groupingRetry--
        if (groupingRetry == 0 &&
            (menu.view?.creatureGrouping != TerminalPreferences.creatureGrouping().code)
        ) {
            val host = menu.device
            if (host?.role == NodeRole.TERMINAL) {
                send(
                    TerminalAction.CREATURE_GROUPING,
                    quantity = TerminalPreferences.creatureGrouping().code,
                )
                groupingRetry = 5
            }
        }
        updateControls()
        machineGestures.tick()
        // The request is resent every tick until the view reports the same scroll row, then it is
        // cleared.
        requestedScroll?.let { scroll ->
            if (menu.view?.scrollRow == scroll) requestedScroll = null
            else send(TerminalAction.SCROLL, quantity = scroll)
        }
        val currentView = menu.view
        // Pending quick-deposit slots are dropped outside storage mode. Each remaining slot is
        // sent as a QUICK_MOVE click.
        if (currentView?.mode != TerminalMode.STORAGE) quickDeposit.clear()
        quickDeposit.tick(menu) { slot ->
            minecraft!!.gameMode?.handleInventoryMouseClick(menu.containerId, slot, 0, ClickType.QUICK_MOVE, minecraft!!.player!!)
        }
        // Runs when the first view arrives or the mode changes. The old mode's text is saved, then
        // the new mode's text is loaded from preferences on its first visit or from the view's
        // query after that.
        if (currentView != null && (!searchStarted || currentView.mode != searchMode)) {
            if (searchStarted) TerminalPreferences.remember(searchMode, search.value)
            searchMode = currentView.mode
            search.value = if (visitedSearchModes.add(currentView.mode)) {
                TerminalPreferences.search(currentView.mode)
            } else {
                currentView.query
            }
            sentQuery = search.value
            // Zeroing the delay lets the comparison below send any mismatch on this same tick.
            searchDelay = 0
            searchStarted = true
            overlayQuery = SearchOverlayBridge.read?.invoke()
            if (syncSearch()) {
                SearchOverlayBridge.write?.invoke(search.value)
                overlayQuery = search.value
            }
        }
        // When overlay text differs from the last value exchanged, it is adopted, cut to 64
        // characters, and recorded so the next tick does not take it again.
        if (syncSearch()) {
            SearchOverlayBridge.read?.invoke()?.let { query ->
                if (query != overlayQuery) {
                    search.value = query.take(64)
                    overlayQuery = search.value
                }
            }
        }
        // Debounce example: a keystroke sets 3, and the ticks that follow read 2, 1, then 0, so
        // the search is sent on the third tick after the last edit. It is sent only if the view's
        // query differs and the mode is not SETTINGS.
        if (searchDelay > 0) searchDelay--
        val currentTerminalView = menu.view
        if (searchDelay == 0 &&
            currentTerminalView != null &&
            currentTerminalView.mode != TerminalMode.SETTINGS &&
            currentTerminalView.query != search.value
        ) {
            sentQuery = search.value
            send(TerminalAction.SEARCH, query = sentQuery)
            searchDelay = 3
        }
        // The counter is post-incremented, so the first tick (0) sends, then ticks 20, 40 and so
        // on. singleOrNull skips devices with zero or several machines.
        if (menu.localPage && localInspectionTicks++ % 20 == 0) {
            menu.device?.machines?.singleOrNull()?.let { machine ->
                send(TerminalAction.INSPECT_MACHINE, token = machine.id)
            }
        }
        // A preview is taken once. Ones with a non-zero part are ignored.
        val view = menu.takePreview() ?: return
        if (view.part != 0) return
        val opened = view.machine
        // On the local page an opened machine is shown inline in the device panel rather than in a
        // new screen.
        if (menu.localPage && opened != null) {
            localDevice.inspection = opened
            return
        }
        // A job preview opens the job screen; otherwise a machine preview opens the machine
        // screen; anything else opens the craft preview.
        val screen = view.job?.let { job -> NexusJobScreen(this, job) }
            ?: view.machine?.let { machine -> NexusMachineScreen(this, machine) }
            ?: NexusCraftPreviewScreen(this, view)
        minecraft!!.setScreen(screen)
    }

    /**
     * Ticks left before the creature grouping request may be resent.
     */
    private var groupingRetry = 0

    /**
     * Recomputes all widget state from the menu. It is called after init and on every tick, so it
     * must only assign and never accumulate.
     */
    private fun updateControls() {
        hardware.update()
        technology.update()
        localDevice.update()
        val currentView = menu.view
        val mode = currentView?.mode
        // && binds tighter than ||, so HOST always counts as local, while MACHINES counts only on
        // a CAPABILITY_STORAGE device.
        val localHost = mode == TerminalMode.HOST || mode == TerminalMode.MACHINES && menu.device?.role == NodeRole.CAPABILITY_STORAGE
        interfaceMode.visible = false
        interfaceMode.active = menu.device?.available == true
        val name = menu.device?.interfaceMode?.takeIf(String::isNotEmpty)
        interfaceMode.message = text(
            "interface_mode",
            name?.let { text("interface_mode.${it.lowercase()}") } ?: Component.empty(),
        )
        // Slot i shows the device's i-th machine. A missing machine gives an empty stack and the
        // "install_machine" label. A busy machine is locked and gets a tooltip; a null tooltip
        // clears it.
        machineSlots.forEachIndexed { index, slot ->
            slot.visible = localHost
            val machine = menu.device?.machines?.getOrNull(index)
            slot.item = machine?.item ?: ItemStack.EMPTY
            slot.message = if (slot.item.isEmpty) text("install_machine") else slot.item.hoverName
            slot.selected = selectedMachine == index
            slot.locked = menu.device?.machines?.getOrNull(index)?.busy == true
            slot.setTooltip(slot.locked.takeIf { it }?.let { Tooltip.create(text("error.machine_busy")) })
        }
        val resourceMode = mode in setOf(TerminalMode.STORAGE, TerminalMode.CRAFTING, TerminalMode.JOBS)
        quantity.visible = false
        maximum.visible = quantity.visible
        maximum.active = currentView?.status == StorageStatus.ONLINE && menu.displayedRows.containsKey(selected)
        // JOBS and MACHINES have their own hints. Other modes pick by whether the resource filter
        // is ITEMS.
        val searchKey = when (mode) {
            TerminalMode.JOBS -> "search_jobs"
            TerminalMode.MACHINES -> "search_machine"
            else -> if (currentView?.filter == TerminalResourceFilter.ITEMS) "search" else "search_resources"
        }
        val searchText = text(searchKey)
        search.message = searchText
        search.setHint(searchText)
        search.visible = mode in setOf(
            TerminalMode.STORAGE,
            TerminalMode.CRAFTING,
            TerminalMode.MACHINES,
            TerminalMode.JOBS,
        ) && !localHost
        filter.visible = mode == TerminalMode.JOBS
        creatureFilter.visible = mode == TerminalMode.STORAGE
        creatureFilter.selected = currentView?.filter?.creaturesSelected ?: false
        filter.fixedIcon = true
        // Sized to the widest job-filter label, so the button keeps one width as the filter
        // changes.
        filter.width = NexusButton.minimumWidth(
            TerminalJobFilter.entries.map { text("job_filter.${it.name.lowercase()}") },
        )
        // Falls back to the "active" label when there is no view.
        filter.message = text("job_filter.${currentView?.jobFilter?.name?.lowercase() ?: "active"}")
        resourceFilters.forEach { button ->
            button.visible = mode in setOf(TerminalMode.STORAGE, TerminalMode.CRAFTING)
            button.selected = currentView?.filter?.selected(button.category) ?: false
        }
        // Global terminals show every tab but the host; server nodes only their own tabs.
        navigation.forEach { (target, button) ->
            val device = menu.device
            val global = device?.role == NodeRole.TERMINAL
            button.visible = if (global) {
                target != TerminalMode.HOST
            } else if (device?.server != null) {
                target in setOf(TerminalMode.SERVERS, TerminalMode.HOST, TerminalMode.NETWORK)
            } else {
                false
            }
            if (button.visible) {
                // Server-node tabs stack at 64, 88 and 112 in the order SERVERS, HOST, NETWORK.
                // Global terminals take positions from TerminalChrome.navigationY.
                button.y = topPos + if (global) {
                    TerminalChrome.navigationY(target)
                } else {
                    64 + listOf(TerminalMode.SERVERS, TerminalMode.HOST, TerminalMode.NETWORK)
                        .indexOf(target).coerceAtLeast(0) * 24
                }
            }
            button.selected = target == mode
        }
        action.visible = mode in setOf(TerminalMode.JOBS, TerminalMode.MACHINES) && !localHost
        action.message = text(
            when (mode) {
                TerminalMode.CRAFTING -> "plan"
                TerminalMode.SERVERS -> "installed_machines"
                TerminalMode.JOBS -> "cancel"
                TerminalMode.MACHINES, TerminalMode.NETWORK -> "details"
                else -> "deposit"
            },
        )
        action.glyph =
            when (mode) {
                TerminalMode.CRAFTING -> NexusGlyph.GRAPH
                TerminalMode.SERVERS -> NexusGlyph.MACHINE
                TerminalMode.JOBS -> NexusGlyph.STOP
                TerminalMode.MACHINES, TerminalMode.NETWORK -> NexusGlyph.DETAILS
                else -> NexusGlyph.IMPORTER
            }
        // In CRAFTING, a ONLINE status proves currentView is non-null, which allows the plain
        // currentView.filter call. An empty quantity field reads as 0 and falls outside
        // 1..maxCraftAmount, which disables the button.
        action.active = when (mode) {
            TerminalMode.CRAFTING -> currentView?.status == StorageStatus.ONLINE &&
                menu.displayedRows.containsKey(selected) &&
                (quantity.value.toIntOrNull() ?: 0) in
                1..currentView.filter.maxCraftAmount
            TerminalMode.SERVERS -> menu.device?.server != null
            // Only these job states can be cancelled. A missing row yields null, which is not in
            // the set.
            TerminalMode.JOBS -> menu.displayedRows[selected]?.jobState in
                setOf(
                    "QUEUED",
                    "RUNNING",
                    "WAITING_DEPENDENCY",
                    "WAITING_NETWORK",
                    "WAITING_MACHINE",
                    "WAITING_RESOURCE",
                    "WAITING_OUTPUT_SPACE",
                    "WAITING_ENERGY",
                    "WAITING_COMPUTE",
                    "WAITING_TRANSFER",
                    "RECOVERY_REQUIRED",
                )
            TerminalMode.MACHINES -> menu.displayedPanels.containsKey(selected)
            TerminalMode.NETWORK -> true
            TerminalMode.STORAGE -> currentView?.status == StorageStatus.ONLINE && !menu.carried.isEmpty
            else -> false
        }
        details.visible = false
        details.active = menu.displayedRows.containsKey(selected)
        // Message and tooltip are rebuilt only when the sort text changes, not on every tick.
        sort.visible = mode == TerminalMode.STORAGE
        sort.glyph =
            when (currentView?.sort) {
                null -> NexusGlyph.SORT
                TerminalSort.NAME -> NexusGlyph.SORT_NAME
                TerminalSort.QUANTITY -> NexusGlyph.SORT_AMOUNT
                TerminalSort.CRAFTABLE -> NexusGlyph.CRAFT
                TerminalSort.MOD -> NexusGlyph.MOD
                TerminalSort.TYPE -> NexusGlyph.OTHER
            }
        val sortText = text("sort.${(currentView?.sort ?: TerminalSort.NAME).name.lowercase()}")
        if (sort.message != sortText) {
            sort.message = sortText
            sort.setTooltip(Tooltip.create(sortText))
        }
        if (scrollMode != mode) {
            scrollMode = mode
            requestedScroll = null
        }
        // The pending request is clamped and written back, so the resend loop never chases a row
        // outside the range.
        scrollbar.range = ScrollRange(currentView?.totalRows ?: 0, 6)
        if (requestedScroll == null) scrollbar.offset = scrollbar.range.clamp(currentView?.scrollRow ?: 0)
        else scrollbar.offset = scrollbar.range.clamp(requestedScroll!!).also { requestedScroll = it }
        scrollbar.visible = mode in setOf(
                TerminalMode.STORAGE,
                TerminalMode.CRAFTING,
                TerminalMode.MACHINES,
                TerminalMode.JOBS,
            ) &&
            !localHost &&
            scrollbar.range.maximum > 0
        // The grid spans 16×22 = 352 pixels from offset 132, ending at 484, so grid modes place
        // the bar at 488. Other modes place it at 688 − 14 = 674.
        scrollbar.x = leftPos + if (mode in setOf(
                TerminalMode.STORAGE,
                TerminalMode.CRAFTING,
            )
        ) {
            488
        } else {
            imageWidth - 14
        }
        // 156 matches six 26-pixel panel rows; 132 matches six 22-pixel grid or job rows.
        scrollbar.height = if (mode == TerminalMode.MACHINES) {
            156
        } else {
            132
        }
        creaturePreviews.update(
            if (mode == TerminalMode.STORAGE) menu.displayedRows.values else emptyList(),
        )
        // Grid slots show in STORAGE and CRAFTING while online. An empty slot stays clickable in
        // storage while carrying, so it can take a deposit.
        resourceSlots.forEachIndexed { index, slot ->
            val row = menu.displayedRows[index]
            slot.visible = resourceMode &&
                mode != TerminalMode.JOBS &&
                currentView?.status == StorageStatus.ONLINE
            slot.active = row != null ||
                mode == TerminalMode.STORAGE &&
                !menu.carried.isEmpty
            slot.row = row
            // In storage, hover drives selection in render, so no selection frame is drawn there.
            slot.selected = mode != TerminalMode.STORAGE && selected == index
            slot.amount =
                if (row?.producible == true && row.amount == 0L) "" else compact(row?.amount ?: 0L)
            slot.message = row?.let { text(
                "resource_narration",
                it.name,
                it.amount,
                it.jobState.takeIf { state -> state.isNotEmpty() }?.let { state ->
                    text("job.${state.lowercase()}")
                } ?: Component.empty(),
            ) }
                ?: text("empty_slot")
        }
        jobRows.forEachIndexed { index, slot ->
            slot.row = menu.displayedRows[index]
            slot.visible = mode == TerminalMode.JOBS && slot.row != null
            slot.selected = selected == index
            slot.message = slot.row?.let { row ->
                Component.empty()
                    .append(row.name)
                    .append(". ")
                    .append(text("job.${row.jobState.lowercase()}"))
            } ?: Component.empty()
        }
        panelSlots.forEachIndexed { index, slot ->
            val row = menu.displayedPanels[index]
            slot.visible = mode == TerminalMode.MACHINES && !localHost && row != null
            slot.title = row?.title ?: Component.empty()
            slot.summary = row?.summary ?: Component.empty()
            slot.item = row?.item ?: ItemStack.EMPTY
            slot.activeLanes = row?.active ?: 0
            slot.totalLanes = row?.parallelism ?: 0
            slot.message = Component.empty().append(slot.title).append(". ").append(slot.summary)
            slot.selected = selected == index
        }
        settings.update(mode == TerminalMode.SETTINGS)
    }

    /**
     * Chrome and panel drawing happen inside a pose translated to leftPos/topPos, so they use
     * panel-local coordinates. Slot frames are 18×18, one pixel outside each 16-pixel slot. The
     * inventory highlight is drawn before the translation.
     */
    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        NexusPanel.draw(graphics, leftPos, topPos, imageWidth, imageHeight, NexusTheme.Background.base, NexusTheme.Border.strong)
        graphics.pose().pushPose()
        graphics.pose().translate(leftPos.toFloat(), topPos.toFloat(), 0f)
        chrome.background(graphics)
        graphics.pose().popPose()
        if (quantity.visible) {
            NexusPanel.draw(
                graphics,
                leftPos + 8,
                topPos + 324,
                44,
                20,
            )
        }
        for (slot in menu.slots) {
            NexusPanel.draw(
                graphics,
                leftPos + slot.x - 1,
                topPos + slot.y - 1,
                18,
                18,
            )
        }
        hardware.highlightInventory(graphics, mouseX, mouseY)
        graphics.pose().pushPose()
        graphics.pose().translate(leftPos.toFloat(), topPos.toFloat(), 0f)
        if (!menu.localPage) dashboard.draw(graphics, selected, selectedMachine)
        hardware.draw(graphics)
        technology.draw(graphics)
        localDevice.draw(graphics)
        graphics.pose().popPose()
    }

    /**
     * The banner shows the first of these that applies: the view's error, indexing, or a
     * diagnostic when the status is not ONLINE.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        chrome.labels(graphics, title, selected)
        val currentView = menu.view
        (if (currentView?.error?.isNotEmpty() == true) text("error.${currentView.error}")
            else if (currentView?.indexing == true) text("craft.indexing")
            else if (currentView != null && currentView.status != StorageStatus.ONLINE) {
                text(TerminalAccessPresentation.diagnostic(currentView.status, menu.device?.server?.status))
            } else {
                null
            })?.let { message ->
                NexusPanel.draw(
                    graphics,
                    132,
                    306,
                    536,
                    17,
                    NexusTheme.Background.surface,
                    NexusTheme.Border.subtle,
                )
                // Pending bucket or tank errors use the accent colour. Other errors use the error
                // colour, and indexing or status notices use the warning colour.
                val color = when {
                    currentView?.error in setOf("bucket_pending", "tank_pending") -> NexusTheme.Text.accent
                    currentView?.error?.isNotEmpty() == true -> NexusTheme.Status.error
                    else -> NexusTheme.Status.warning
                }
                NexusTypography.draw(
                    graphics,
                    message,
                    138,
                    310,
                    524,
                    color,
                    0.75f,
                )
            }
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val currentTerminalView = menu.view
        // In storage, the hovered grid slot becomes the selection before the frame is drawn.
        if (currentTerminalView?.mode == TerminalMode.STORAGE) {
            resourceSlots.indexOfFirst { slot ->
                slot.visible &&
                    slot.isMouseOver(mouseX.toDouble(), mouseY.toDouble())
            }
                .takeIf { it >= 0 }
                ?.let { selected = it }
        }
        // Tooltips are drawn after super.render so they appear above the widgets.
        super.render(graphics, mouseX, mouseY, partialTick)
        renderTooltip(graphics, mouseX, mouseY)
        resourceFilters.forEach { it.renderPopover(graphics, width, height) }
        creatureFilter.renderPopover(graphics, width, height)
        if (!menu.localPage) dashboard.tooltip(graphics, mouseX, mouseY, leftPos, topPos)
        hardware.tooltip(graphics, mouseX, mouseY)
        technology.tooltip(graphics, mouseX, mouseY)
        localDevice.tooltip(graphics, mouseX, mouseY)
        // The hover area is 188 pixels wide in the top-right corner, from y+8 to y+36. With no
        // wireless data it reports a wired link.
        val chipLeft = leftPos + imageWidth - 196
        val chipTop = topPos + 8
        val chipRight = leftPos + imageWidth - 8
        if (mouseX in chipLeft..chipRight && mouseY in chipTop..topPos + 36) {
            val wireless = menu.device?.wireless
            val labelName = when (wireless?.connected) {
                null -> "chrome.wired"
                true -> "wireless.connected"
                false -> "wireless.offline"
            }
            graphics.renderComponentTooltip(
                font,
                listOf(
                    text(labelName),
                    Component.literal(menu.device?.dimension ?: ""),
                ),
                mouseX,
                mouseY,
            )
        }
        machineSlots.firstOrNull { it.visible && it.isHovered && !it.item.isEmpty }
            ?.let { slot ->
                graphics.renderComponentTooltip(
                    font,
                    getTooltipFromItem(minecraft!!, slot.item) + listOfNotNull(
                        text("error.machine_busy").takeIf { slot.locked },
                    ),
                    mouseX,
                    mouseY,
                )
            }
        panelSlots.firstOrNull { it.visible && it.isHovered }?.let { slot ->
            graphics.renderComponentTooltip(font, listOf(slot.title, slot.summary), mouseX, mouseY)
        }
        // Items use their full tooltip and other resources their name. A unit string replaces the
        // translated "stored" amount line.
        resourceSlots.firstOrNull { it.visible && it.isHovered }?.row?.let { row ->
            val tooltip = if (!row.item.isEmpty) {
                getTooltipFromItem(minecraft!!, row.item).toMutableList()
            } else {
                mutableListOf(row.name)
            }
            tooltip += if (row.unit.isEmpty()) {
                text("stored", row.amount)
            } else {
                Component.literal("${row.amount} ${row.unit}")
            }
            if (row.producible) tooltip += text("recipe_available")
            if (row.jobState.isNotEmpty()) tooltip += text("job.${row.jobState.lowercase()}")
            graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY)
        }
    }

    /**
     * Ticks left before the search text is compared with the view and sent.
     */
    private var searchDelay = 0

    /**
     * Saves the active mode's search text before closing, then restores the GUI scale changed in
     * init.
     */
    override fun removed() {
        creaturePreviews.close()
        if (::search.isInitialized && searchStarted) TerminalPreferences.remember(searchMode, search.value)
        super.removed()
        NexusScreenScale.restore(minecraft!!)
    }

    /**
     * Ctrl+K focuses the search field and selects all of it by putting the cursor at the end and
     * the highlight at 0.
     */
    override fun keyPressed(key: Int, scanCode: Int, modifiers: Int): Boolean {
        if (search.visible && key == GLFW.GLFW_KEY_K && hasControlDown()) {
            setFocused(search)
            search.moveCursorToEnd(false)
            search.setHighlightPos(0)
            return true
        }
        val focusedField = when {
            search.visible && search.isFocused -> search
            quantity.visible && quantity.isFocused -> quantity
            else -> null
        }
        // A focused text field takes every key except Escape and Tab, so typed letters never reach
        // the base screen's key handling.
        if (
            focusedField != null &&
            key != GLFW.GLFW_KEY_ESCAPE &&
            key != GLFW.GLFW_KEY_TAB
        ) {
            focusedField.keyPressed(key, scanCode, modifiers)
            return true
        }
        // Paging keys go to the scrollbar only while it is shown.
        if (scrollbar.visible && key in setOf(
                GLFW.GLFW_KEY_PAGE_UP,
                GLFW.GLFW_KEY_PAGE_DOWN,
                GLFW.GLFW_KEY_HOME,
                GLFW.GLFW_KEY_END,
            )
        ) {
            return scrollbar.keyPressed(key, scanCode, modifiers)
        }
        return super.keyPressed(key, scanCode, modifiers)
    }

    override fun mouseClicked(x: Double, y: Double, button: Int): Boolean {
        // Machine bay gestures get the first chance. A shift-left-click on a player slot in
        // storage then starts a quick-deposit drag instead of the base handling.
        if (machineGestures.click(x, y, button, hasShiftDown())) return true
        if (button == 0 && hasShiftDown() && menu.view?.mode == TerminalMode.STORAGE) {
            inventorySlot(x, y)?.let {
                quickDeposit.begin(it)
                return true
            }
        }
        return super.mouseClicked(x, y, button)
    }

    override fun mouseDragged(x: Double, y: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (settings.drag(x, y, button, dragX, dragY)) return true
        if (hardware.drag(x, y, button, dragX, dragY)) return true
        // An active scrollbar drag takes priority. Otherwise a quick-deposit drag adds slots while
        // Shift is held and ends as soon as Shift is released.
        if (button == 0 && scrollbar.visible && scrollbar.dragging) {
            return scrollbar.mouseDragged(x, y, button, dragX, dragY)
        } else if (quickDeposit.dragging && button == 0) {
            if (hasShiftDown()) inventorySlot(x, y)?.let(quickDeposit::visit)
            else quickDeposit.release()
            return true
        }
        return super.mouseDragged(x, y, button, dragX, dragY)
    }

    override fun mouseReleased(x: Double, y: Double, button: Int): Boolean {
        if (machineGestures.release(x, y, button)) return true
        if (settings.release(x, y, button)) return true
        if (hardware.release(x, y, button)) return true
        // Any left release ends a quick-deposit drag, but the event can still go on to the
        // scrollbar or the base screen.
        if (button == 0) quickDeposit.release()
        if (button == 0 && scrollbar.dragging) {
            scrollbar.mouseReleased(x, y, button)
            return true
        }
        return super.mouseReleased(x, y, button)
    }

    /**
     * Returns the index in menu.slots, not the slot's own index, of the 16×16 slot under the
     * point, or null.
     */
    internal fun inventorySlot(x: Double, y: Double): Int? =
        menu.slots.indexOfFirst { slot ->
            x >= leftPos + slot.x && x < leftPos + slot.x + 16 &&
                y >= topPos + slot.y && y < topPos + slot.y + 16
        }.takeIf { it >= 0 }

    /**
     * Wheel up (positive scrollY) moves one row up, and wheel down one row down. This applies only
     * right of the sidebar and within the scrollbar's vertical span.
     */
    override fun mouseScrolled(x: Double, y: Double, scrollX: Double, scrollY: Double): Boolean {
        if (settings.scroll(x, y, scrollY)) return true
        if (hardware.scroll(x, y, scrollY)) return true
        if (scrollbar.visible &&
            x >= leftPos + 132 &&
            x < leftPos + imageWidth &&
            y >= scrollbar.y &&
            y < scrollbar.y + scrollbar.height &&
            scrollY != 0.0
        ) {
            scrollbar.move(scrollbar.offset - if (scrollY > 0.0) 1 else -1)
            return true
        }
        return super.mouseScrolled(x, y, scrollX, scrollY)
    }

    /**
     * In JOBS the token is the selected row's job; otherwise it is the selected panel's identity.
     * MACHINES sends OPEN_MACHINE; other modes send DETAILS.
     */
    internal fun inspect() {
        val currentView = menu.view
        val opensMachine = currentView?.mode == TerminalMode.MACHINES
        val target = if (currentView?.mode == TerminalMode.JOBS) {
            menu.displayedRows[selected]?.job
        } else {
            menu.displayedPanels[selected]?.identity
        }
        send(
            if (opensMachine) TerminalAction.OPEN_MACHINE else TerminalAction.DETAILS,
            selected,
            token = target,
        )
    }

    /**
     * Coordinates are relative to the panel origin, and the label comes from a translation key.
     */
    private fun button(
        x: Int,
        y: Int,
        width: Int,
        key: String,
        icon: NexusGlyph? = null,
        pressed: () -> Unit,
    ): NexusButton =
        addRenderableWidget(NexusButton(leftPos + x, topPos + y, width, text(key), icon, pressed))

    /**
     * Nothing is sent before the first view arrives. Each payload carries the container, session
     * and the revision of the view it was based on.
     */
    fun send(
        action: TerminalAction,
        row: Int = 0,
        query: String = "",
        quantity: Int = 1,
        token: UUID? = null,
        strategy: ProductionStrategy = ProductionStrategy.BALANCED,
    ) {
        val currentView = menu.view ?: return
        PacketDistributor.sendToServer(
            TerminalActionPayload(
                menu.containerId,
                menu.sessionId,
                currentView.revision,
                action,
                row,
                query,
                quantity,
                token,
                strategy,
                action in setOf(TerminalAction.TAKE_ONE, TerminalAction.TAKE_STACK) &&
                    TerminalPreferences.craftBuckets.get(),
                action in setOf(TerminalAction.TAKE_ONE, TerminalAction.TAKE_STACK) &&
                    TerminalPreferences.craftTanks.get(),
            ),
        )
    }

    /**
     * Can be called before init. The value is kept and copied into the field when init next runs.
     */
    fun useQuantity(value: Int) {
        requestedQuantity = value.toString()
        if (::quantity.isInitialized) quantity.value = requestedQuantity
    }

    /**
     * Every key is resolved under the gui.nexus_storage prefix.
     */
    private fun text(key: String, vararg args: Any): Component =
        Component.translatable("gui.nexus_storage.$key", *args)

    private companion object {
        fun compact(amount: Long): String = DisplayAmounts.decimal(amount)
    }
}
