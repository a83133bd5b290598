/*
 * Keeps the server-side view state for one open terminal menu: mode, search text, resource filter,
 * sort, job filter and scroll position, with query, scroll and filter remembered per mode. refresh
 * rebuilds the visible grid of up to 96 resource slots and 6 panel rows, compares them with what
 * was last published, and sends only the changed slots in a TerminalUpdatePayload, or every slot
 * when replace is set. handle checks the menu, session, permission, revision and traffic budget of
 * each client action, changes the view state or hands the work to the device, production,
 * container and transfer helpers, then marks the view dirty and calls refresh. Withdrawals and
 * deposits reserve network availability first and then commit storage and cursor changes together
 * inside playerTransfer. Energy telemetry is sampled on its own 20-tick schedule, apart from
 * listing updates.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.NexusResourceCategory
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.PreparedStorageTransfer
import dev.caltalin.domain.creature.CreatureGrouping
import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.ExternalInterfaceBlockEntity
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.creature.CreatureNetworkAccess
import dev.caltalin.infrastructure.external.NetworkDeposit
import dev.caltalin.infrastructure.external.PreparedNetworkDeposit
import dev.caltalin.infrastructure.machine.PhysicalMachineConfiguration
import dev.caltalin.infrastructure.monitoring.NetworkDiagnostics
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.EnergyReadout
import dev.caltalin.infrastructure.network.NetworkAccessAction
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.network.StorageAccessStamp
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.network.TerminalDevicePayload
import dev.caltalin.infrastructure.network.TerminalJobFilter
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalPanelRow
import dev.caltalin.infrastructure.network.TerminalResourceFilter
import dev.caltalin.infrastructure.network.TerminalSort
import dev.caltalin.infrastructure.network.TerminalTelemetryPayload
import dev.caltalin.infrastructure.network.TerminalUpdatePayload
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.EnergyRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant

import java.util.EnumMap
import java.util.IdentityHashMap
import java.util.UUID

import kotlin.math.max

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/**
 * global is true only when the block at position is a NexusNodeBlock whose role is TERMINAL; many
 * checks below use it to tell a full network terminal apart from a device-specific menu. level
 * defaults to the player's server level.
 */
class TerminalSession(
    private val menuId: Int,
    private val id: UUID,
    private val player: ServerPlayer,
    private val position: BlockPos,
    private val carried: CarriedItem,
    private val publish: (TerminalUpdatePayload) -> Unit,
    private val publishPreview: (CraftPreviewPayload) -> Unit = {},
    private val publishTelemetry: (TerminalTelemetryPayload) -> Unit = {},
    initialMode: TerminalMode = TerminalMode.STORAGE,
    publishDevice: (TerminalDevicePayload) -> Unit = {},
    private val level: ServerLevel = player.serverLevel(),
    private val global: Boolean = level.getBlockState(position).block
        .let { block -> block is NexusNodeBlock && block.role == NodeRole.TERMINAL },
) {
    // A global terminal may use every TerminalMode; other blocks get the list from
    // NexusMenuAccess.modes, and changeMode ignores any mode outside this list.
    private val allowedModes = if (global) TerminalMode.entries else NexusMenuAccess.modes(level.getBlockState(position).block)
    // Network identity that accessSession was built for, so the session is rebuilt only when the
    // resolved network changes.
    private var accessNetwork: UUID? = null
    private var accessSession: NetworkAccessSession? = null
    // Yields a session only for a global terminal in SETTINGS mode whose player passes the basic
    // permission check. A changed resolved network replaces the cached session, and a null network
    // clears it.
    private fun security(): NetworkAccessSession? {
        if (!global || mode != TerminalMode.SETTINGS || !NetworkAuthorization.permits(player, level, position)) return null
        val network = NetworkAuthorization.identity(level, position)
            ?.let { CoreStorageData.get(player.server).identities.resolve(it) }
        if (network != accessNetwork) {
            accessNetwork = network
            accessSession = network?.let { NetworkAccessSession(menuId, id, it, player) }
        }
        return accessSession
    }
    // Access actions are dropped without a reply whenever security() yields no session.
    fun access(payload: NetworkAccessAction) { security()?.handle(payload) }
    val allowsCreatureBrowser: Boolean get() = global && mode == TerminalMode.STORAGE
    // The error stays visible until 60 game ticks have passed; refresh clears it after that. Each
    // call restarts the timer.
    private fun setError(value: String) {
        error = value
        errorUntil = level.gameTime + 60
    }
    private val device = TerminalDeviceSession(menuId, id, player, position, carried, publishDevice, level, global)
    // Resolved with true in handle and in the transfer paths, and with stamp == null in refresh,
    // so the first refresh passes true.
    private val access = WorldStorageAccess(level, position)
    private val codec = ItemResourceCodec(player.registryAccess())
    internal val resources = TerminalResourceProjection(player.registryAccess())
    private val fluidTransfer = TerminalFluidTransfer(player.registryAccess())
    private val resourceTransfer = TerminalResourceTransfer()
    private val containers = TerminalContainerService(
        player,
        carried,
        level.getData(NexusAttachments.production),
    )
    // Storage stamp of the last published listing; comparing it with the freshly resolved stamp
    // shows whether storage changed since then.
    private var stamp: StorageAccessStamp? = null
    // Incremented before each publish; handle rejects revision-checked actions whose client
    // revision differs, so row indices always refer to the grid the client last saw.
    private var revision = 0L
    // Starts at -1 so it differs from the listings' tag revision on the first refresh, and after
    // that follows every tag change.
    private var tagRevision = -1L
    private var query = ""
    // queries and scrollPositions keep the search text and scroll row of modes the player has
    // left, and changeMode restores them when the player comes back.
    private val queries = EnumMap<TerminalMode, String>(TerminalMode::class.java)
    private var scrollRow = 0
    private val scrollPositions = EnumMap<TerminalMode, Int>(TerminalMode::class.java)
    // Row count from the last rebuild; SCROLL actions are clamped against it before the next
    // refresh recomputes it.
    private var totalRows = 0
    // Entries in the currently published slots; withdraw, PREVIEW, CRAFTABLE and DETAILS resolve a
    // client row index against this list.
    private var rows = emptyList<TerminalDisplayEntry>()
    private var creatureGrouping = CreatureGrouping()
    // -1 means the creature listing is off; creatureRevision and creatureOwners are compared on
    // each refresh to notice vault or ownership changes.
    private var creatureRevision = -1L
    private var creatureOwners = emptySet<UUID>()
    private val production = TerminalProductionSession(menuId, id, player, position, publishPreview, level)
    private var mode = initialMode
    private var filter = TerminalResourceFilter.ITEMS
    private val technology = TechnologyInspection()
    private val inspection = TerminalInspection(level)
    private val machineInspection = MachineInspection(level)
    private var panelRows = emptyList<TerminalPanelRow>()
    private var sort = TerminalSort.NAME
    private var jobFilter = TerminalJobFilter.ACTIVE
    // Long.MIN_VALUE marks inspection as due at once; changeMode resets it so a new panel mode is
    // filled right away.
    private var inspectionTick = Long.MIN_VALUE
    // machineCount and activeJobCount start at -1 so the first comparison in refresh always
    // differs.
    private var machineCount = -1
    private var activeJobCount = -1
    private var availabilityRevision = -1L
    // Pairs the binding's machine revision with the job list, so changes in either one force a
    // rebuild.
    private var productionStamp: Pair<Long, List<TerminalEntry>>? = null
    private var errorUntil = Long.MIN_VALUE
    private var error = ""
    // dirty forces a rebuild even when stamps match; replace makes the next publish resend every
    // slot and panel rather than only the changed ones.
    private var dirty = true
    private var replace = true
    // A failed check sets the permission_denied error and marks dirty so the next refresh shows
    // it.
    private fun authorized(permission: dev.caltalin.domain.network.NetworkPermission): Boolean {
        if (NetworkAuthorization.permits(player, level, position, permission)) return true
        setError("permission_denied")
        dirty = true
        return false
    }
    // Does nothing when there is no production binding or the job cannot be inspected.
    private fun publishJob(target: UUID) {
        val binding = production.binding ?: return
        val view = JobInspection(level.registryAccess()).inspect(binding, target) ?: return
        publishPreview(CraftPreviewPayload(menuId, id, null, emptyList(), null, true, job = view))
    }
    // Falls back to a local inspection only in DEVICE mode. canConfigure is granted only on a
    // global terminal block when the view has a module; when no view is found, a single
    // "unavailable" line is published.
    private fun publishMachine(target: UUID, query: String = "", offset: Int = 0) {
        val availability = access.resolve().stamp.status
        val view = machineInspection.inspect(target, production.binding, availability, query, offset)
            ?: if (mode == TerminalMode.DEVICE) machineInspection.inspectLocal(target, position, availability) else null
        if (view != null) publishPreview(
            CraftPreviewPayload(menuId, id, null, listOf(view.item.hoverName, view.status), null, true, machine = view.copy(
                canConfigure = global && (level.getBlockState(position).block as? NexusNodeBlock)?.role == NodeRole.TERMINAL && view.module != null,
            )),
        ) else publishPreview(
            CraftPreviewPayload(menuId, id, null, listOf(Component.translatable("gui.nexus_storage.machine.unavailable")), null, true),
        )
    }
    val acceptsInventoryDeposit get() = mode == TerminalMode.STORAGE
    val acceptsHardwareInstall get() = mode == TerminalMode.SERVERS
    // && binds tighter than ||, so this is HOST mode, or MACHINES mode on a non-global block; in
    // both cases the device must also accept installs.
    val acceptsMachineInstall get() = (mode == TerminalMode.HOST || mode == TerminalMode.MACHINES && !global) && device.acceptsMachineInstall
    // Requires CONFIGURE and a mode that takes hardware or machines; the device's result string
    // becomes the shown error.
    fun quickInstall(stack: ItemStack) {
        if (!authorized(NetworkPermission.CONFIGURE) || (!acceptsHardwareInstall && !acceptsMachineInstall)) return
        setError(if (acceptsMachineInstall) device.quickInstallMachine(stack) else device.quickInstall(stack))
        dirty = true
    }
    // Returns without publishing when the player lacks basic permission. Otherwise it updates side
    // state, samples telemetry when due, then rebuilds and publishes the listing only if something
    // changed.
    fun refresh() {
        if (!NetworkAuthorization.permits(player, level, position)) return
        // A tag revision change can alter which entries match the search, so it forces a rebuild.
        val currentTags = level.getData(NexusAttachments.terminalListings).tagRevision
        if (tagRevision != currentTags) {
            tagRevision = currentTags
            dirty = true
        }
        if (error.isNotEmpty() && level.gameTime >= errorUntil) { setError(""); dirty = true }
        security()?.refresh()
        device.refresh()
        // var because storage is resolved again after a container poll reports a message.
        var resolved = access.resolve(stamp == null)
        production.refresh()
        val bound = production.binding
        // Polls container requests with the current resolution and binding; the flag tells the
        // service whether STORAGE mode is open.
        val containerMessage = containers.poll(resolved, bound, mode == TerminalMode.STORAGE)
        if (containerMessage != null) {
            setError(containerMessage)
            dirty = true
            resolved = access.resolve(true)
        }
        // While a container request is still waiting and no other error is shown, its pending
        // message is shown; setting it each tick keeps pushing the expiry forward.
        if (containers.waiting && error.isEmpty()) {
            setError(containers.pendingMessage)
            dirty = true
        }
        // Telemetry is published on the first refresh and then at most once every 20 game ticks,
        // whether or not the listing changed.
        if (
            telemetryTick == Long.MIN_VALUE ||
            level.gameTime - telemetryTick >= 20
        ) {
            val energy = bound?.record?.energy
            // Each connected EnergyRecord gives an (input, output) flow for the previous tick. For
            // example, flows (5, 0) and (3, 2) give inputRate 8 and outputRate 2.
            val flows = (energy?.connected ?: emptyList())
                .filterIsInstance<EnergyRecord>()
                .map { it.flow(level.gameTime - 1) }
            val storedEnergy = energy?.stored() ?: 0L
            val capacityEnergy = energy?.capacity() ?: 0L
            val inputRate = flows.fold(0L) { total, flow -> Math.addExact(total, flow.first) }
            val outputRate = flows.fold(0L) { total, flow -> Math.addExact(total, flow.second) }
            val nextTelemetry = EnergyReadout(storedEnergy, capacityEnergy, inputRate, outputRate)
            val nextDiagnostics = NetworkDiagnostics.sample(bound)
            publishTelemetry(
                TerminalTelemetryPayload(
                    menuId,
                    id,
                    nextTelemetry,
                    nextDiagnostics,
                    level.gameTime,
                    resolved.stamp.network?.id,
                ),
            )
            diagnostics = nextDiagnostics
            telemetry = nextTelemetry
            telemetryTick = level.gameTime
        }
        // Counts scheduler views whose state is not terminal, summed over every production record
        // of the binding.
        val activeJobs = (bound?.productionRecords() ?: emptyList())
            .sumOf { owner -> owner.scheduler.views().count { !it.state.terminal } }
        val jobs = production.jobs(mode == TerminalMode.JOBS)
        val nextProductionStamp = (bound?.machineRevision ?: 0L) to jobs
        val inspecting = mode == TerminalMode.MACHINES || mode == TerminalMode.NETWORK
        // MACHINES and NETWORK panels are rebuilt at least every 10 game ticks even when nothing
        // else changed.
        val inspectionDue = inspecting && (inspectionTick == Long.MIN_VALUE || level.gameTime - inspectionTick >= 10)
        // Feasible crafts are computed only in CRAFTING mode with a binding; a new availability
        // revision marks the view dirty and is recorded for the listing key.
        val feasible = if (mode == TerminalMode.CRAFTING && bound != null) bound.productionAvailability
            .update(level.gameTime, resolved.resources?.available() ?: emptyMap(), bound.catalog)
            .also { if (availabilityRevision != bound.productionAvailability.revision) dirty = true; availabilityRevision = bound.productionAvailability.revision }
        else emptySet()
        val vault = CoreStorageData.get(player.server).creatures
        // The creature listing is enabled only on a global terminal in STORAGE mode whose filter
        // includes creatures; owners are looked up only when the binding is executable.
        val nextCreatureRevision = if (global && mode == TerminalMode.STORAGE && filter.includesCreatures) vault.revision else -1L
        val nextCreatureOwners = if (nextCreatureRevision >= 0L && bound?.executable == true) CreatureNetworkAccess.owners(bound) else emptySet()
        if (creatureRevision != nextCreatureRevision || creatureOwners != nextCreatureOwners) dirty = true
        creatureRevision = nextCreatureRevision
        creatureOwners = nextCreatureOwners
        // First early exit: nothing forced a rebuild, the storage stamp and production stamp are
        // unchanged, and no inspection is due.
        if (!dirty && resolved.stamp == stamp && productionStamp == nextProductionStamp && !inspectionDue) return
        val stored = resolved.resources?.stored().orEmpty()
        val normalizedQuery = query.trim().lowercase()
        val producible = production.catalogKeys()
        // The key holds every input of the listing; the job list counts only in JOBS mode and the
        // availability revision only in CRAFTING, so other modes share a cached result across
        // those changes.
        val listingKey = TerminalListingKey(resolved.stamp, bound?.networkId, bound?.machineRevision ?: 0L, mode, filter, normalizedQuery, sort, jobFilter, if (mode == TerminalMode.JOBS) jobs else emptyList(), if (mode == TerminalMode.CRAFTING) availabilityRevision else 0L)
        val filteredResources = level.getData(NexusAttachments.terminalListings).get(player.server.tickCount.toLong(), listingKey) {
            (when (mode) {
                // STORAGE lists stored amounts and flags each key as craftable when it is in the
                // production catalog.
                TerminalMode.STORAGE -> stored.map { TerminalEntry(it.key, it.value, it.key in producible) }
                // CRAFTING lists feasible keys with their stored amount, using 0 for keys that are
                // not stored.
                TerminalMode.CRAFTING -> feasible.map { key -> TerminalEntry(key, stored.getOrDefault(key, 0L), true) }
                TerminalMode.JOBS -> jobs.filter { view ->
                    when (jobFilter) {
                        TerminalJobFilter.ALL -> true
                        // RECOVERY_REQUIRED is not excluded here, so such a job appears under both
                        // ACTIVE and FAILED.
                        TerminalJobFilter.ACTIVE -> view.state !in setOf("COMPLETED", "CANCELLED", "FAILED")
                        TerminalJobFilter.QUEUED -> view.state == "QUEUED"
                        TerminalJobFilter.COMPLETED -> view.state in setOf("COMPLETED", "CANCELLED")
                        TerminalJobFilter.FAILED -> view.state in setOf("FAILED", "RECOVERY_REQUIRED")
                    }
                }
                else -> emptyList()
            }).filter { entry ->
                (if (mode == TerminalMode.JOBS) TerminalResourceFilter.ALL.accepts(entry.key) else filter.accepts(entry.key)) &&
                    resources.matches(entry.key, normalizedQuery)
            }
        }.map(TerminalDisplayEntry::Resource)
        // Creature groups come after the resources and are sorted together with them.
        val creatures = if (creatureOwners.isEmpty()) emptyList() else {
            vault.groups(creatureOwners, creatureGrouping, normalizedQuery).map(TerminalDisplayEntry::Creature)
        }
        val sortedEntries = (filteredResources + creatures)
            .let { entries -> if (mode == TerminalMode.JOBS) entries else entries.sortedWith(ordering()) }
        // Panel rows match when the lowercased title and summary together contain the query; an
        // empty query keeps every row.
        val panels = inspection.rows(mode, bound, resolved).filter { row ->
            normalizedQuery.isEmpty() || "${row.title.string} ${row.summary.string}".lowercase().contains(normalizedQuery)
        }
        inspectionTick = level.gameTime
        // Panel and job modes show 6 rows of one column; the grid shows 96 slots in 16 columns.
        // For example, 200 entries give 13 rows, scroll is clamped to at most 7, and scrollRow 7
        // drops 112 entries and shows the remaining 88, so slots 88 to 95 are cleared.
        val pageSize = if (inspecting || mode == TerminalMode.JOBS) 6 else 96
        val total = if (inspecting) panels.size else sortedEntries.size
        val columns = if (inspecting || mode == TerminalMode.JOBS) 1 else 16
        // Ceiling division: 17 entries in 16 columns make 2 rows, and 0 entries make 0.
        totalRows = (total + columns - 1) / columns
        // Caps the scroll so the last visible window is 6 full rows; the bound is 0 when there are
        // 6 rows or fewer.
        scrollRow = scrollRow.coerceIn(0, max(0, totalRows - 6))
        val next = sortedEntries.drop(scrollRow * columns).take(pageSize)
        // All 96 slots are checked. A slot is sent when replace is set or its entry differs from
        // the published one, and a slot that is now empty is sent as a blank row.
        val updates = (0 until 96).mapNotNull { index ->
            val entry = next.getOrNull(index)
            if (replace || entry != rows.getOrNull(index)) {
                entry?.row(index, resources) ?: resources.row(index, null)
            } else null
        }
        // Panels use scrollRow directly as a panel offset and are renumbered 0 to 5 within the
        // page.
        val nextPanels = panels.drop(scrollRow).take(6).mapIndexed { index, row -> row.copy(index = index) }
        val panelUpdates = (0 until 6).mapNotNull { index ->
            val row = nextPanels.getOrNull(index)
            val previous = panelRows.getOrNull(index)
            if (replace || !samePanel(row, previous)) row ?: TerminalPanelRow(index, Component.empty(), Component.empty())
            else null
        }
        val machines = bound?.machines?.size ?: 0
        // Second early exit, after the rebuild: nothing visible, counted or stamped changed. In
        // TECHNOLOGY mode it still publishes when the machine revision moved, since technology
        // rows come from the binding.
        if (!dirty && !replace && updates.isEmpty() && panelUpdates.isEmpty() && resolved.stamp == stamp && machineCount == machines && activeJobCount == activeJobs) {
            if (mode != TerminalMode.TECHNOLOGY || productionStamp?.first == nextProductionStamp.first) {
                productionStamp = nextProductionStamp
                return
            }
        }
        revision = Math.incrementExact(revision)
        val status = resolved.stamp.status
        val filterType = filter.resourceType
        publish(
            TerminalUpdatePayload(
                menuId,
                id,
                revision,
                replace,
                status,
                filterType?.let(resolved::internalCapacity) ?: 0L,
                filterType?.let(resolved::internalUsage)
                    ?: (stored.keys.count { filter.accepts(it) } + sortedEntries.count { it is TerminalDisplayEntry.Creature }).toLong(),
                resolved.stamp.cores.size,
                scrollRow,
                totalRows,
                query,
                error,
                updates,
                mode,
                activeJobs,
                filter,
                panelUpdates,
                machines,
                resolved.resources?.external?.issueCount ?: bound?.resources()?.external?.issueCount ?: 0,
                sort,
                jobFilter,
                mode == TerminalMode.CRAFTING && bound?.productionAvailability?.complete == false,
                if (mode == TerminalMode.TECHNOLOGY) technology.rows(bound) else emptyList(),
                creatureGrouping.code,
            ),
        )
        // These are recorded only after publish, so the next refresh diffs against exactly what
        // the client was sent.
        panelRows = nextPanels
        machineCount = machines
        activeJobCount = activeJobs
        rows = next
        stamp = resolved.stamp
        dirty = false
        replace = false
        productionStamp = nextProductionStamp
    }
    fun handle(payload: TerminalActionPayload) {
        // Payloads for another menu or session are ignored.
        if (payload.menuId != menuId || payload.session != id) return
        // Rejects row indices outside the 96 slots and queries longer than 64 characters before
        // any other work.
        if (payload.row !in 0 until 96 || payload.query.length > 64) return
        // On denial, refresh publishes the permission_denied error that authorized just set.
        if (!authorized(TerminalPermissions.required(payload.action))) {
            refresh()
            return
        }
        // These actions are accepted without matching the client's listing revision and stamp.
        val identifiedAction = payload.action in setOf(
            TerminalAction.RESYNC,
            TerminalAction.CONFIRM,
            TerminalAction.CANCEL,
            TerminalAction.JOB_PRIORITY,
            TerminalAction.INSPECT_JOB,
            TerminalAction.PLAN_PAGE,
            TerminalAction.JOB_PLAN,
            TerminalAction.CONFIGURE_MACHINE,
            TerminalAction.MACHINE_SETTING,
            TerminalAction.INSPECT_MACHINE,
            TerminalAction.SCROLL,
            TerminalAction.SEARCH,
            TerminalAction.SORT,
            TerminalAction.FILTER,
            TerminalAction.TOGGLE_RESOURCE_FILTER,
                TerminalAction.STORAGE,
                TerminalAction.CRAFTING,
                TerminalAction.JOBS,
                TerminalAction.MACHINES,
                TerminalAction.NETWORK,
                TerminalAction.SETTINGS,
                TerminalAction.SERVERS,
                TerminalAction.MONITOR,
                TerminalAction.TECHNOLOGY,
                TerminalAction.HOST,
                TerminalAction.CREATURE_GROUPING,
                TerminalAction.TOGGLE_CREATURE_FILTER,
        )
        // Every other action carries a grid row or a stamp-bound effect, so a stale client
        // revision drops it.
        if (!identifiedAction && payload.revision != revision) return
        // Read-only requests draw on the query budget instead of the command budget.
        val consultation = payload.action in setOf(
            TerminalAction.INSPECT_MACHINE,
            TerminalAction.INSPECT_JOB,
            TerminalAction.PLAN_PAGE,
            TerminalAction.RESYNC,
        )
        // Each player has a traffic budget; when the matching claim fails, the action is dropped
        // without a reply.
        val traffic = player.getData(NexusAttachments.terminalTraffic)
        if (!if (consultation) traffic.claimQuery() else traffic.claimCommand()) return
        // RESYNC resends the whole view and skips the stamp check and the other actions.
        if (payload.action == TerminalAction.RESYNC) {
            replace = true
            dirty = true
            refresh()
            return
        }
        // Storage is resolved again; revision-checked actions made against older storage only
        // trigger a refresh.
        val currentStamp = access.resolve(true).stamp
        if (!identifiedAction && currentStamp != stamp) {
            refresh()
            return
        }
        // Commands clear the previous error first, so only the outcome of this action is shown;
        // read-only requests leave it as it is.
        if (!consultation) setError("")
        production.refresh()
        when (payload.action) {
            // Only global terminals accept grouping codes, and a code that decodes to null is
            // ignored.
            TerminalAction.CREATURE_GROUPING -> if (global) CreatureGrouping.decode(payload.quantity)?.let {
                creatureGrouping = it
                scrollRow = 0
                replace = true
            }
            TerminalAction.TOGGLE_CREATURE_FILTER -> if (global && mode == TerminalMode.STORAGE) {
                filter = filter.toggleCreatures()
                scrollRow = 0
                replace = true
            }
            TerminalAction.PREVIOUS_SERVER, TerminalAction.NEXT_SERVER -> if (mode == TerminalMode.SERVERS || mode == TerminalMode.HOST) setError(device.handle(payload.action, payload.token))
            TerminalAction.INSTALL_MACHINE, TerminalAction.REMOVE_MACHINE, TerminalAction.QUICK_REMOVE_MACHINE -> setError(if (acceptsMachineInstall) device.handle(payload.action, payload.token, payload.row) else "invalid_device")
            TerminalAction.INTERFACE_MODE, TerminalAction.INSTALL_HARDWARE, TerminalAction.REMOVE_HARDWARE, TerminalAction.TRANSPORT_DRIVE,
            TerminalAction.EVACUATE_DRIVE, TerminalAction.INSTALL_MODULE, TerminalAction.REMOVE_MODULE,
            -> setError(device.handle(payload.action, payload.token, payload.row))
            // In STORAGE mode, a containers-only filter sends the cursor through the fluid deposit
            // path; otherwise the cursor stack is deposited as items and its shrunken remainder
            // written back.
            TerminalAction.DEPOSIT -> if (mode == TerminalMode.STORAGE) {
                val container = carried.read()
                if (filter.containersOnly) {
                    depositFluid(container)
                } else {
                    deposit(container)
                    carried.write(container)
                }
            }
            TerminalAction.TAKE_ONE, TerminalAction.TAKE_STACK -> if (mode == TerminalMode.STORAGE) {
                withdraw(payload.row, payload.action == TerminalAction.TAKE_ONE, payload.autoCraftBucket, payload.autoCraftTank)
            }
            // Clamped against the previous refresh's row count, with the same 6-row bound used in
            // refresh.
            TerminalAction.SCROLL -> scrollRow = payload.quantity.coerceIn(0, max(0, totalRows - 6))
            TerminalAction.SEARCH -> { query = payload.query; scrollRow = 0; replace = true }
            TerminalAction.RESYNC -> replace = true
            TerminalAction.STORAGE -> changeMode(TerminalMode.STORAGE)
            TerminalAction.CRAFTING -> changeMode(TerminalMode.CRAFTING)
            TerminalAction.JOBS -> changeMode(TerminalMode.JOBS)
            TerminalAction.MACHINES -> changeMode(TerminalMode.MACHINES)
            TerminalAction.NETWORK -> changeMode(TerminalMode.NETWORK)
            TerminalAction.SETTINGS -> changeMode(TerminalMode.SETTINGS)
            TerminalAction.SERVERS -> changeMode(TerminalMode.SERVERS)
            TerminalAction.MONITOR -> changeMode(TerminalMode.MONITOR)
            TerminalAction.TECHNOLOGY -> changeMode(TerminalMode.TECHNOLOGY)
            TerminalAction.HOST -> changeMode(TerminalMode.HOST)
            // Moves to the next sort, wrapping from the last back to the first, and returns to the
            // top.
            TerminalAction.SORT -> { sort = TerminalSort.entries[(sort.ordinal + 1) % TerminalSort.entries.size]; scrollRow = 0; replace = true }
            // The row's identity must equal the client token, so a row that moved since the
            // client's view opens nothing.
            TerminalAction.OPEN_MACHINE -> if (mode == TerminalMode.MACHINES) panelRows.getOrNull(payload.row)?.identity?.takeIf { it == payload.token }?.let(::publishMachine)
            // Global terminals inspect any machine id; other blocks only ids found in their own
            // machine record or external interface. This branch returns early and skips the
            // closing refresh.
            TerminalAction.INSPECT_MACHINE -> if (mode == TerminalMode.MACHINES || mode == TerminalMode.DEVICE || !global && mode == TerminalMode.NETWORK) {
                payload.token?.let { id -> if (
                    global
                    || (level.getBlockEntity(position) as? MachineOwner)?.machineRecord()?.machines()?.any { machine -> machine.id == id } == true
                    || (level.getBlockEntity(position) as? ExternalInterfaceBlockEntity)?.machines()?.any { machine -> machine.id == id } == true
                ) publishMachine(id, payload.query, payload.quantity) }
                return
            }
            TerminalAction.DETAILS -> {
                if (mode == TerminalMode.MACHINES) {
                    panelRows.getOrNull(payload.row)?.identity?.takeIf { it == payload.token }?.let(::publishMachine)
                    return
                }
                // JOBS mode takes the job id from the resource row; other modes take the panel
                // row's identity.
                val job = if (mode == TerminalMode.JOBS) {
                    resourceEntry(payload.row)?.job
                } else {
                    panelRows.getOrNull(payload.row)?.identity
                }
                // The token must match the id found at that row, which guards against rows that
                // moved; job details go through publishJob and other details go out as plain
                // lines.
                if (job == payload.token) {
                    inspection.details(mode, job, production.binding, access.resolve())?.let { lines ->
                        if (mode == TerminalMode.JOBS && job != null) {
                            publishJob(job)
                        } else {
                            publishPreview(CraftPreviewPayload(menuId, id, null, lines, null, true))
                        }
                    }
                }
            }
            // Moves to the next job filter, wrapping around, and returns to the top.
            TerminalAction.FILTER -> if (mode == TerminalMode.JOBS) {
                jobFilter = TerminalJobFilter.entries[(jobFilter.ordinal + 1) % TerminalJobFilter.entries.size]
                scrollRow = 0
                replace = true
            }
            TerminalAction.TOGGLE_RESOURCE_FILTER -> if (mode in setOf(TerminalMode.STORAGE, TerminalMode.CRAFTING)) {
                // The row index selects a resource category; indices outside the category list are
                // ignored.
                NexusResourceCategory.entries.getOrNull(payload.row)
                    ?.let { category -> filter = filter.toggle(category); scrollRow = 0; replace = true }
            }
            TerminalAction.PREVIEW -> if (mode == TerminalMode.CRAFTING) {
                resourceEntry(payload.row)
                    ?.let { production.preview(it.key, payload.quantity, stamp!!, payload.strategy) }
            }
            TerminalAction.CRAFTABLE -> if (mode == TerminalMode.CRAFTING) resourceEntry(payload.row)?.let { production.craftable(it.key) }
            // A confirmed craft switches the terminal to JOBS mode.
            TerminalAction.CONFIRM -> if (
                mode == TerminalMode.CRAFTING &&
                production.confirm(payload.token, currentStamp)
            ) {
                changeMode(TerminalMode.JOBS)
            }
            TerminalAction.JOB_PRIORITY -> if (mode == TerminalMode.JOBS) payload.token?.let {
                production.prioritize(it, payload.quantity)
                publishJob(it)
            }
            TerminalAction.JOB_PLAN -> if (mode == TerminalMode.JOBS) payload.token?.let(production::inspectJobPlan)
            // Opens the machine's own menu only when the binding places the machine in this
            // terminal's dimension; returns early without refreshing.
            TerminalAction.CONFIGURE_MACHINE -> if (global && mode == TerminalMode.MACHINES) {
                val id = payload.token ?: return
                val pos = production.binding?.takeIf {
                    it.machineLocation(id)?.dimension == level.dimension().location().toString()
                }?.physicalMachinePosition(id)
                if (pos != null) NexusMenuAccess.openMachine(level, position, pos, player)
                return
            }
            // Only applied while storage is ONLINE. A missing machine or a refused setting shows
            // machine_configuration_busy, and the machine view is published again either way.
            TerminalAction.MACHINE_SETTING -> if (global && mode == TerminalMode.MACHINES && currentStamp.status == StorageStatus.ONLINE) {
                val machine = production.binding?.resources()?.external?.machines?.firstOrNull { it.id == payload.token }
                if (machine == null || !PhysicalMachineConfiguration.apply(machine, payload.query, payload.quantity)) setError("machine_configuration_busy")
                payload.token?.let(::publishMachine)
            }
            TerminalAction.PLAN_PAGE -> production.graphPage(payload.token, payload.quantity)
            TerminalAction.INSPECT_JOB -> if (mode == TerminalMode.JOBS) payload.token?.let(::publishJob)
            TerminalAction.CANCEL -> if (mode == TerminalMode.JOBS) payload.token?.let(production::cancel)
        }
        // Every branch that does not return ends here, so each handled action is followed by a
        // rebuild.
        dirty = true
        refresh()
    }
    // Takes from the row's resource into the cursor; fluids, other non-item types and items each
    // follow their own path.
    private fun withdraw(index: Int, extractOne: Boolean, autoCraftBucket: Boolean, autoCraftTank: Boolean) {
        if (mode != TerminalMode.STORAGE) return
        val key = resourceEntry(index)?.key ?: return
        val resolved = access.resolve(true)
        val storage = resolved.storage ?: return
        val cursor = carried.read()
        if (key.type == ResourceTypeId.FLUID) {
            // An empty cursor cannot hold a fluid, so the container service is asked for a
            // container, or an auto-crafted bucket when requested.
            if (cursor.isEmpty) {
                setError(containers.request(key, autoCraftBucket, resolved, production.binding))
                return
            }
            val external = resolved.resources ?: return
            // Cursors supported by the typed resource transfer use it; others fall back to fluid
            // container handling.
            val typed = resourceTransfer.supports(cursor)
            val amount = if (typed) {
                resourceTransfer.accepted(cursor, key, external.available().getOrDefault(key, 0L))
            } else {
                fluidTransfer.accepted(cursor, key, external.available().getOrDefault(key, 0L))
            }
            // The amount is reserved against network availability before storage is touched; a
            // failed reservation shows transfer_wait and changes nothing.
            if (amount > 0 && !external.acquire(mapOf(key to amount))) {
                setError("transfer_wait")
                dirty = true
                return
            }
            playerTransfer {
                val result = if (typed) {
                    resourceTransfer.withdraw(cursor, key, storage)
                } else {
                    fluidTransfer.withdraw(cursor, key, storage)
                }
                applyFluidTransfer(result)
            }
            return
        }
        // Other non-item types follow the fluid pattern but always use the typed resource transfer
        // and ask for a tank when the cursor is empty.
        if (key.type != ResourceTypeId.ITEM) {
            if (cursor.isEmpty) {
                setError(containers.request(key, autoCraftTank, resolved, production.binding))
                return
            }
            val external = resolved.resources ?: return
            val amount = resourceTransfer.accepted(
                cursor,
                key,
                external.available().getOrDefault(key, 0L),
            )
            if (amount > 0 && !external.acquire(mapOf(key to amount))) {
                setError("transfer_wait")
                dirty = true
                return
            }
            playerTransfer { applyFluidTransfer(resourceTransfer.withdraw(cursor, key, storage)) }
            return
        }
        val prototype = codec.stack(key)
        // The cursor must be empty or hold the same item with the same components.
        if (!cursor.isEmpty && !ItemStack.isSameItemSameComponents(cursor, prototype)) return
        // For example, a 64-stack item with 60 in the cursor leaves room 4; TAKE_ONE requests 1
        // and TAKE_STACK requests 4.
        val room = prototype.maxStackSize - cursor.count
        if (room <= 0) return
        val requested = if (extractOne) 1 else room
        val external = resolved.resources ?: return
        // Clamped to what the network reports available, so nothing is taken when it reports 0.
        val extractable = requested.toLong().coerceAtMost(external.available().getOrDefault(key, 0L))
        if (extractable == 0L) return
        external.acquire(mapOf(key to extractable))
        // Storage may grant less than asked; the granted amount, not the request, is added to the
        // cursor.
        val prepared = storage.prepareExtraction(ResourceStack(key, extractable))
        val granted = prepared.amount.toInt()
        if (granted <= 0) return
        // Commit and cursor write run together inside the player transfer boundary.
        playerTransfer {
            prepared.commit()
            carried.write(prototype.copyWithCount(cursor.count + granted))
        }
    }
    // Deposits from the given stack, shrinks it by the accepted count and returns that count; it
    // needs DEPOSIT permission, deposit storage, resources, a binding and its first buffer for
    // overflow.
    fun deposit(stack: ItemStack): Int {
        if (!authorized(NetworkPermission.DEPOSIT) || stack.isEmpty) return 0
        production.refresh()
        val resolved = access.resolve(true)
        val primaryStorage = resolved.deposits ?: return 0
        val external = resolved.resources ?: return 0
        val binding = production.binding ?: return 0
        val overflow = binding.buffers()?.firstOrNull() ?: return 0
        val key = codec.key(stack)
        // Keys that the codec cannot transfer are refused with oversized_item.
        if (!codec.transferable(key)) {
            setError("oversized_item")
            dirty = true
            return 0
        }
        val prepared = NetworkDeposit(external, primaryStorage, overflow)
            .prepare(ResourceStack(key, stack.count.toLong()))
        val accepted = prepared?.amount?.toInt() ?: 0
        if (accepted > 0) {
            playerTransfer {
                prepared!!.commit()
                stack.shrink(accepted)
            }
            // forward runs after the transfer block, once the commit and stack shrink are done.
            prepared!!.forward()
        }
        // When nothing was accepted, spare capacity for the key's type means transfer_wait,
        // otherwise storage_full. For example, capacity 1000 with 1000 stored gives storage_full.
        if (accepted == 0) setError(
            if (primaryStorage.capacity(key.type) > primaryStorage.stored().filterKeys { it.type == key.type }.values.fold(0L) { total, amount -> Math.addExact(total, amount) }) "transfer_wait" else "storage_full",
        )
        dirty = true
        return accepted
    }
    // Deposits the cursor container's contents through the same NetworkDeposit path as items,
    // writing the emptied container back to the cursor.
    private fun depositFluid(stack: ItemStack) {
        val resolved = access.resolve(true)
        val primaryStorage = resolved.deposits ?: return
        val external = resolved.resources ?: return
        val binding = production.binding ?: return
        val overflow = binding.buffers()?.firstOrNull() ?: return
        val deposits = NetworkDeposit(external, primaryStorage, overflow)
        var prepared: PreparedNetworkDeposit? = null
        val result = playerTransfer {
            // The fluid deposit is used only when the typed transfer does not support the stack,
            // the filter includes fluids and the fluid transfer supports it.
            val transfer: (ItemStack, (ResourceStack) -> PreparedStorageTransfer?) -> ContainerTransferResult =
                if (!resourceTransfer.supports(stack) && filter.includes(NexusResourceCategory.FLUID) && fluidTransfer.supports(stack)) {
                    TerminalFluidDeposit(fluidTransfer)
                } else {
                    TerminalResourceDeposit(resourceTransfer)
                }
            transfer(stack) { request ->
                if (!filter.accepts(request.key)) {
                    null
                } else {
                    // Records the last prepared deposit so it can be forwarded once the transfer
                    // reports a committed amount.
                    prepared = deposits.prepare(request)
                    prepared?.let { deposit ->
                        PreparedStorageTransfer(deposit.amount, { deposit.commit() })
                    }
                }
            }.also(::applyFluidTransfer)
        }
        if (result.committedAmount > 0L) checkNotNull(prepared).forward()
    }
    // Writes the resulting container to the cursor and shows the transfer's error.
    private fun applyFluidTransfer(result: ContainerTransferResult) {
        carried.write(result.container)
        setError(result.error)
    }
    // Wraps a mutation in PlayerBoundaryParticipant.transfer with a cursor reader over carried and
    // returns the mutation's result.
    private fun <R> playerTransfer(mutation: () -> R): R =
        PlayerBoundaryParticipant.transfer(player, TerminalSessionCursorRead(carried), mutation)
    // Saves the outgoing mode's filter, scroll and query and restores those of the incoming mode;
    // a mode not visited before starts with filter ALL, an empty query and scroll 0.
    private fun changeMode(next: TerminalMode) {
        if (next !in allowedModes) return
        resourceFilters[mode] = filter
        filter = resourceFilters.getOrDefault(next, TerminalResourceFilter.ALL)
        scrollPositions[mode] = scrollRow
        queries[mode] = query
        mode = next
        query = queries.getOrDefault(next, "")
        scrollRow = scrollPositions.getOrDefault(next, 0)
        replace = true
        inspectionTick = Long.MIN_VALUE
    }
    // Two rows match when all fields except the item are equal and the items match by
    // ItemStack.matches; two nulls match, and a null never matches a row.
    private fun samePanel(first: TerminalPanelRow?, second: TerminalPanelRow?) =
        if (first == null || second == null) first == second else
            first.copy(item = ItemStack.EMPTY) == second.copy(item = ItemStack.EMPTY) &&
                ItemStack.matches(first.item, second.item)
    private var diagnostics = emptyList<NetworkDiagnostic>()
    private var telemetry: EnergyReadout? = null
    private var telemetryTick = Long.MIN_VALUE
    // Yields null for an index past the published rows or for a creature row.
    private fun resourceEntry(index: Int) = (rows.getOrNull(index) as? TerminalDisplayEntry.Resource)?.entry
    private val resourceFilters = java.util.LinkedHashMap<TerminalMode, TerminalResourceFilter>()
    // Builds the comparator for the current sort; every sort falls back to id and then stable key,
    // and name sorting gets a fresh IdentityHashMap on each call.
    private fun ordering(): Comparator<TerminalDisplayEntry> {
        // Ties are broken by id and stable key so the order never depends on input order.
        val stable = compareBy<TerminalDisplayEntry>({ it.id }, { it.stableKey })
        val names = IdentityHashMap<TerminalDisplayEntry, String>()
        return when (sort) {
            TerminalSort.NAME -> TerminalNameOrder(names, this).then(stable)
            TerminalSort.QUANTITY -> TerminalQuantityOrder().then(stable)
            TerminalSort.CRAFTABLE -> TerminalCraftableOrder().then(stable)
            TerminalSort.MOD -> TerminalModOrder().then(stable)
            TerminalSort.TYPE -> TerminalTypeOrder().then(stable)
        }
    }
}
