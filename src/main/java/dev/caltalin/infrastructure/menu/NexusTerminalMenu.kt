/*
 * Runs a terminal container menu on both sides. On the server it builds a TerminalSession that
 * pushes packets to the opening player, and it guards every action with stillValid and rate-limit
 * claims. On the client the apply* methods keep only payloads that match both containerId and
 * sessionId, and store them as view state. The 36 player inventory slots are added in init, after
 * any pending cursor item has been restored. The carried stack is checkpointed through
 * PlayerBoundaryParticipant after each server click and when the menu closes.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.application.monitoring.MetricSample
import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.ExternalInterfaceBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.creature.CreatureBrowsePayload
import dev.caltalin.infrastructure.creature.CreatureMenu
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.DeviceReadout
import dev.caltalin.infrastructure.network.EnergyReadout
import dev.caltalin.infrastructure.network.NetworkAccessAction
import dev.caltalin.infrastructure.network.NetworkAccessState
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.network.TerminalDevicePayload
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalPanelRow
import dev.caltalin.infrastructure.network.TerminalRow
import dev.caltalin.infrastructure.network.TerminalTelemetryPayload
import dev.caltalin.infrastructure.network.TerminalUpdatePayload
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import dev.caltalin.infrastructure.transfer.PlayerTransferRecovery
import dev.caltalin.infrastructure.wireless.PortableTerminalKey
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.network.PacketDistributor

/**
 * position is the anchor block and remote an optional linked device. When remote is null, the
 * device is the anchor itself. A portable key changes where the level comes from and how validity
 * is checked.
 */
@Suppress("LongParameterList")
class NexusTerminalMenu(
    containerId: Int,
    inventory: Inventory,
    private val position: BlockPos,
    val sessionId: UUID,
    private val remote: BlockPos? = null,
    @JvmField internal val portable: PortableTerminalKey? = null,
) : AbstractContainerMenu(NexusMenus.terminal.get(), containerId), CarriedItem {
    private val owner = inventory.player
    /**
     * With a portable key on the server, the level is that of portable.server(owner). checkNotNull
     * throws IllegalStateException if that is null, so the menu cannot open against a missing
     * server.
     */
    private val level = if (portable != null && owner is ServerPlayer) {
        checkNotNull(portable.server(owner)?.level)
    } else {
        owner.level()
    }
    /**
     * The anchor and device block entities are captured once. stillValid compares them by
     * identity, so a replaced block entity invalidates the menu.
     */
    private val anchor = level.getBlockEntity(position)
    private val devicePosition = remote ?: position
    private val entity = level.getBlockEntity(devicePosition)
    private val openingBlock = level.getBlockState(devicePosition).block
    /**
     * Both flags are false for portable terminals. localPage is also true for industrial machines,
     * which moves the inventory grid.
     */
    val localExternal: Boolean = portable == null && openingBlock is ExternalInterfaceBlock
    val localPage: Boolean = portable == null &&
        (localExternal || openingBlock is IndustrialMachineBlock)
    private val inventoryX: Int
        get() = if (localPage) {
            // Local pages centre the inventory using PlayerInventoryLayout.centeredX(0, 688).
            // Every other page uses the fixed x of 316.
            PlayerInventoryLayout.centeredX(0, 688)
        } else {
            316
        }
    val openingItem: ItemStack
        get() = ItemStack(openingBlock)
    /**
     * The session exists only for a ServerPlayer, and all its packet senders target that player.
     * It starts in STORAGE mode for portable terminals, or in the mode NexusMenuAccess derives
     * from the opening block. Its final flag is true for portable terminals or for a
     * NexusNodeBlock whose role is TERMINAL.
     */
    private val session = (owner as? ServerPlayer)?.let {
        TerminalSession(
            containerId,
            sessionId,
            it,
            devicePosition,
            this,
            { packet -> PacketDistributor.sendToPlayer(it, packet) },
            { packet -> PacketDistributor.sendToPlayer(it, packet) },
            { packet -> PacketDistributor.sendToPlayer(it, packet) },
            if (portable != null) {
                TerminalMode.STORAGE
            } else {
                NexusMenuAccess.initialMode(openingBlock)
            },
            { packet -> PacketDistributor.sendToPlayer(it, packet) },
            level as ServerLevel,
            if (portable != null) true else (openingBlock as? NexusNodeBlock)?.role == NodeRole.TERMINAL,
        )
    }
    /**
     * The client-side state below is replaced or merged only by the apply* methods.
     */
    var accessView = CompoundTag()
        private set
    var device: DeviceReadout? = null
        private set
    var view: TerminalUpdatePayload? = null
        private set
    val displayedRows = mutableMapOf<Int, TerminalRow>()
    val displayedPanels = mutableMapOf<Int, TerminalPanelRow>()
    var preview: CraftPreviewPayload? = null
        private set
    var diagnostics = emptyList<NetworkDiagnostic>()
        private set
    var energy = EnergyReadout()
        private set
    /**
     * Gets one sample per accepted telemetry payload.
     */
    val telemetryHistory = MetricHistory()

    fun applyAccess(payload: NetworkAccessState) {
        // Unlike the other apply* methods, this one also requires the client side, so it has no
        // effect on a server-side menu.
        if (level.isClientSide && payload.menu == containerId && payload.session == sessionId) {
            accessView = payload.state
        }
    }

    fun access(payload: NetworkAccessAction) {
        // Forwards only when this menu is the player's open container and still valid.
        if (owner is ServerPlayer && owner.containerMenu === this && stillValid(owner)) {
            session?.access(payload)
        }
    }

    fun applyDevice(payload: TerminalDevicePayload) {
        if (payload.menuId == containerId && payload.session == sessionId) {
            device = payload.device
        }
    }

    fun applyTelemetry(payload: TerminalTelemetryPayload) {
        if (payload.menuId == containerId && payload.session == sessionId) {
            energy = payload.energy
            diagnostics = payload.diagnostics
            // Each sample records the tick, the network, whether a network was present, and the
            // stored and consumed energy.
            telemetryHistory.append(
                MetricSample(
                    payload.tick,
                    payload.network,
                    payload.network != null,
                    energy.stored,
                    energy.consumed,
                ),
            )
        }
    }

    fun applyPreview(payload: CraftPreviewPayload) {
        if (payload.menuId == containerId && payload.session == sessionId) {
            preview = payload
        }
    }

    /**
     * Returns the pending preview and clears it, so each preview is handed out at most once.
     */
    fun takePreview(): CraftPreviewPayload? = preview.also { preview = null }

    init {
        // When storage is available, transfer recovery runs and the pending cursor item is
        // restored before any slot exists.
        if (owner is ServerPlayer) {
            val disk = CoreStorageData.get(owner.server)
            if (disk.available()) {
                PlayerTransferRecovery.reconcile(owner)
                carried = PlayerBoundaryParticipant.pendingCursor(owner)
            }
        }
        // Main inventory slots take inventory indices 9 to 35 and become menu slots 0 to 26. For
        // example, row 1, column 2 uses index 20, at x = inventoryX + 38 and y = 345.
        for (row in 0 until 3) {
            for (column in 0 until 9) {
                addSlot(
                    inventorySlot(
                        inventory,
                        column + row * 9 + 9,
                        inventoryX + column * 19,
                        326 + row * 19,
                    ),
                )
            }
        }
        // Hotbar slots take inventory indices 0 to 8 and become menu slots 27 to 35, on a row at y
        // = 387.
        for (column in 0 until 9) {
            addSlot(inventorySlot(inventory, column, inventoryX + column * 19, 387))
        }
    }

    private fun inventorySlot(inventory: Inventory, index: Int, x: Int, y: Int) =
        TerminalInventorySlot(inventory, index, x, y, this)

    /**
     * Always true on the client. The server requires network authorization at the anchor. Portable
     * terminals then need a valid key and a server that matches the anchor. Local terminals need a
     * live player in the same level, the same loaded block entities, a connected remote if there
     * is one, and a non-cable node block still in place. The player must also be within 8 blocks
     * (64 squared) of the anchor's centre.
     */
    override fun stillValid(player: Player): Boolean = level.isClientSide || run {
        NetworkAuthorization.permits(player, level, position) && if (portable != null) {
            player is ServerPlayer &&
                portable.valid(player) &&
                portable.server(player) === anchor
        } else {
            player.isAlive &&
                player.level() === level &&
                entity != null &&
                LoadedBlockAccess.entity(
                    level as ServerLevel,
                    devicePosition,
                ) === entity &&
                LoadedBlockAccess.entity(level as ServerLevel, position) === anchor &&
                (
                    remote == null ||
                        NexusMenuAccess.connected(level, position, remote)
                    ) &&
                openingBlock is NexusNodeBlock &&
                openingBlock.role != NodeRole.CABLE &&
                level.getBlockState(devicePosition).block === openingBlock &&
                player.distanceToSqr(position.x + .5, position.y + .5, position.z + .5) <= 64.0
        }
    }

    /**
     * Always returns EMPTY, which ends the vanilla shift-click loop after one pass. Installing
     * takes priority over depositing, and each move spends one inventory-mutation claim.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack {
        val active = session ?: return ItemStack.EMPTY
        if (!active.acceptsInventoryDeposit &&
            !active.acceptsHardwareInstall &&
            !active.acceptsMachineInstall
        ) {
            return ItemStack.EMPTY
        }
        if (player !is ServerPlayer ||
            player.containerMenu !== this ||
            !stillValid(player) ||
            index !in slots.indices
        ) {
            return ItemStack.EMPTY
        }
        val slot = slots[index]
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY
        if (!player.getData(NexusAttachments.terminalTraffic).claimInventoryMutation()) {
            return ItemStack.EMPTY
        }
        val stack = slot.item
        if (active.acceptsHardwareInstall || active.acceptsMachineInstall) {
            active.quickInstall(stack)
            slot.setChanged()
        } else if (active.deposit(stack) > 0) {
            slot.setChanged()
        }
        active.refresh()
        return ItemStack.EMPTY
    }

    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) {
        // A hotbar swap whose button equals the portable key's slot is ignored.
        if (portable != null && type == ClickType.SWAP && button == portable.slot) return
        // THROW clicks, and PICKUP clicks outside the window (-999), are dropped on both sides, so
        // the cursor stack is never thrown from this menu.
        if (type != ClickType.THROW &&
            (slot != -999 || type != ClickType.PICKUP)
        ) {
            // The client hands the click to vanilla handling without the server checks below.
            if (level.isClientSide) {
                return super.clicked(slot, button, type, player)
            }
            if (player !is ServerPlayer) return
            if (player.containerMenu !== this || !stillValid(player)) return
            if (!CoreStorageData.get(player.server).available()) return
            // Only real slots, the outside area (-999) and the -1 marker are accepted
            val inventoryMutation = slot in slots.indices || slot == -999
            if (!inventoryMutation && slot != -1) return
            // Shift-clicks go straight to vanilla, which calls quickMoveStack, and that method
            // spends its own claim.
            if (type == ClickType.QUICK_MOVE) {
                return super.clicked(slot, button, type, player)
            }
            // Only the end of a quick-craft drag (header 2) spends a claim. Earlier phases pass
            // through, but adding a non-slot target during phase 1 resets the drag.
            if (type == ClickType.QUICK_CRAFT &&
                getQuickcraftHeader(button) != 2
            ) {
                if (getQuickcraftHeader(button) == 1 &&
                    slot !in slots.indices
                ) {
                    resetQuickCraft()
                    return
                }
                return super.clicked(slot, button, type, player)
            }
            // If the rate limit refuses the claim, the drag is reset so no partial quick-craft
            // state remains.
            if (!player.getData(NexusAttachments.terminalTraffic).claimInventoryMutation()) {
                resetQuickCraft()
                return
            }
            super.clicked(slot, button, type, player)
            // The resulting cursor is checkpointed through a reader over this menu's read().
            PlayerBoundaryParticipant.checkpoint(
                player,
                TerminalMenuCursorRead(this),
            )
        }
    }

    /**
     * Inventory.add shrinks remaining by what it inserts. The checkpoint therefore gets only what
     * did not fit, or the whole stack if the player is dead.
     */
    override fun removed(player: Player) {
        if (player !is ServerPlayer) return super.removed(player)
        if (!CoreStorageData.get(player.server).available()) return
        val remaining = carried.copy()
        if (player.isAlive) player.inventory.add(remaining)
        carried = ItemStack.EMPTY
        PlayerBoundaryParticipant.checkpoint(player) { remaining }
    }
    override fun broadcastChanges() {
        // On the server, an invalid menu neither syncs slots nor refreshes the session.
        if (owner is ServerPlayer && !stillValid(owner)) return
        super.broadcastChanges()
        session?.refresh()
    }

    fun handle(player: Player, payload: TerminalActionPayload) {
        if (player.containerMenu === this && stillValid(player)) {
            session?.handle(payload)
            // Broadcasting right after the action sends its result without waiting for the next
            // tick.
            broadcastChanges()
        }
    }

    fun browseCreatures(player: Player, payload: CreatureBrowsePayload) {
        if (player is ServerPlayer &&
            player.containerMenu === this &&
            stillValid(player) &&
            payload.menu == containerId &&
            payload.session == sessionId
        ) {
            val active = session ?: return
            // Opening the creature menu needs a session that allows it, plus a command claim from
            // the player's traffic limiter.
            if (active.allowsCreatureBrowser &&
                player.getData(NexusAttachments.terminalTraffic).claimCommand()
            ) {
                CreatureMenu.open(player, position, portable)
            }
        }
    }

    fun applyUpdate(payload: TerminalUpdatePayload) {
        if (payload.menuId != containerId || payload.session != sessionId) return
        // Revisions count from 0 when there is no view yet, and stale or repeated revisions are
        // ignored. For example, with view revision 5: 6 applies, 5 is dropped, incremental 8
        // triggers a RESYNC carrying 5, and replace 9 applies.
        if (payload.revision <= (view?.revision ?: 0L)) return
        // A gap in incremental revisions means updates were missed; ask the server for a full resync
        if (!payload.replace && payload.revision != (view?.revision ?: 0L) + 1) {
            PacketDistributor.sendToServer(
                TerminalActionPayload(
                    containerId,
                    sessionId,
                    view?.revision ?: 0L,
                    TerminalAction.RESYNC,
                ),
            )
            return
        }
        // A replace payload starts from empty maps, so rows it omits are gone.
        if (payload.replace) {
            displayedRows.clear()
            displayedPanels.clear()
        }
        // An empty row deletes that index, and any other row overwrites it.
        payload.rows.forEach { row ->
            if (row.empty) displayedRows.remove(row.index) else displayedRows[row.index] = row
        }
        payload.panelRows.forEach { row ->
            if (row.empty) {
                displayedPanels.remove(row.index)
            } else {
                displayedPanels[row.index] = row
            }
        }
        view = payload
    }

    /**
     * read and write expose the carried stack as CarriedItem, used by the cursor checkpoint after
     * clicks.
     */
    override fun read(): ItemStack = carried

    override fun write(stack: ItemStack) {
        carried = stack
    }
}
