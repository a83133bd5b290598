/*
 * Opens a transfer port's configuration screen and keeps it in step with the port's block entity.
 * The server copies the port's state into twelve integer data slots on every broadcast. It shows
 * filter keys as display-only items in up to nine slots, and it sends the raw keys to the client
 * in a separate payload whenever the configuration revision changes. Clicks, menu buttons,
 * shift-clicks and filter payloads all pass through admit before they change the block entity, and
 * each accepted change is followed by a broadcast.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.domain.resource.PortRedstoneMode
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.network.TransferFilterPayload
import dev.caltalin.infrastructure.network.TransferFilterStatePayload
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.transferport.TransferFilterIdentity
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.SimpleContainer
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.neoforged.neoforge.network.PacketDistributor

/** Server-authoritative configuration and transfer status projection. */
class TransferPortMenu : AbstractContainerMenu {
    val position: BlockPos
    val session: UUID
    val kind: TransferPortKind
    /**
     * External storage ports get no filter slots, so for them menu slot indices begin at the
     * player inventory.
     */
    val hasFilters: Boolean get() = kind != TransferPortKind.EXTERNAL_STORAGE
    val filterSlots: Int get() = if (hasFilters) 9 else 0
    private val level: Level
    private val player: Player
    private val owner: TransferPortBlockEntity?
    internal val layout: TransferPortLayout.Layout
    /**
     * Holds items built from the owner's filter keys for display only; the slots refuse placing
     * and taking, so every edit goes through clicked.
     */
    private val ghost = SimpleContainer(9)
    /**
     * Index layout: 0 enabled, 1 excluding, 2 diagnostic index, 3 to 6 revision in 16-bit chunks,
     * 7 contents mode, 8 redstone mode ordinal, 9 powered, 10 active, 11 latched.
     */
    private val values = SimpleContainerData(12)
    var filterKeys: List<ResourceKey?> = emptyList()
        private set
    /**
     * These three revisions start at -1, so the first synchronize or payload always counts as a
     * change; sent and projected are server-side, received is client-side.
     */
    private var sentRevision = -1L
    private var receivedRevision = -1L
    private var projectedRevision = -1L
    private val identities: TransferFilterIdentity
    /**
     * Together with changes, counts admitted actions within one game tick.
     */
    private var changesAt = Long.MIN_VALUE
    private var changes = 0

    constructor(id: Int, inventory: Inventory, position: BlockPos, session: UUID, kind: TransferPortKind) : super(NexusMenus.transferPort.get(), id) {
        this.position = position
        this.session = session
        this.kind = kind
        this.level = inventory.player.level()
        this.player = inventory.player
        // Null when no matching block entity exists; synchronize and admit then do nothing.
        owner = level.getBlockEntity(position) as? TransferPortBlockEntity
        layout = TransferPortLayout.forKind(kind)
        filterKeys = List(9) { null }
        identities = TransferFilterIdentity(level.registryAccess())
        // Filter slots sit 22 pixels apart starting at x 153, so slot 8 lands at 329.
        repeat(filterSlots) { slot ->
            addSlot(object : Slot(ghost, slot, 153 + slot * 22, 207) {
                override fun mayPlace(stack: ItemStack) = false
                override fun mayPickup(player: Player) = false
            })
        }
        // Inventory indices 9 to 35 are the main rows because 0 to 8 are the hotbar; in the menu
        // they follow the filter slots.
        repeat(3) { row -> repeat(9) { column ->
            addSlot(Slot(inventory, column + row * 9 + 9, PlayerInventoryLayout.centeredX(0, 500) + column * 19, layout.inventoryY + row * 19))
        } }
        repeat(9) { column ->
            addSlot(Slot(inventory, column, PlayerInventoryLayout.centeredX(0, 500) + column * 19, layout.hotbarY))
        }
        addDataSlots(values)
        // Fills the data slots before the first broadcast; on the client it returns at once.
        synchronize()
    }

    val redstoneMode: PortRedstoneMode get() = PortRedstoneMode.entries.getOrElse(values.get(8)) { PortRedstoneMode.IGNORE }
    val redstonePowered: Boolean get() = values.get(9) == 1
    val active: Boolean get() = values.get(10) == 1
    val redstoneLatched: Boolean get() = values.get(11) == 1

    val contentsMode: Boolean get() = values.get(7) == 1
    /**
     * Rebuilds the 64-bit revision from four chunks, masking each to 16 bits so a sign-extended
     * value cannot spill into higher bits; for example chunks 1,1,0,0 give 65537.
     */
    val revision: Long get() = (0..3).fold(0L) { value, chunk -> value or (values.get(chunk + 3).toLong() and 0xffffL shl (chunk * 16)) }
    val enabled: Boolean get() = values.get(0) == 1
    val excluding: Boolean get() = values.get(1) == 1
    /**
     * An index outside the list falls back to "idle".
     */
    val status: String get() = DIAGNOSTICS.getOrElse(values.get(2)) { "idle" }

    private fun synchronize() {
        if (level.isClientSide || owner == null || !NetworkAuthorization.permits(player, level, position)) return
        // Rebuilds the ghost items only when the revision differs from the last one projected.
        if (hasFilters && projectedRevision != owner.configurationRevision) {
            repeat(9) { ghost.setItem(it, identities.item(owner.filterKey(it))) }
            projectedRevision = owner.configurationRevision
        }
        values.set(8, owner.redstoneMode.ordinal)
        values.set(9, if (owner.redstonePowered) 1 else 0)
        values.set(10, if (owner.active) 1 else 0)
        values.set(11, if (owner.redstoneLatched) 1 else 0)
        values.set(0, if (owner.enabled) 1 else 0)
        values.set(1, if (owner.excluding) 1 else 0)
        // A diagnostic missing from DIAGNOSTICS is sent as index 0.
        values.set(2, DIAGNOSTICS.indexOf(owner.diagnostic).coerceAtLeast(0))
        repeat(4) { values.set(it + 3, ((owner.configurationRevision ushr (it * 16)) and 0xffff).toInt()) }
        // The payload goes only to a server player who still has this menu open, and the revision
        // is recorded first, so each revision is sent once.
        if (hasFilters && sentRevision != owner.configurationRevision && player is ServerPlayer && player.containerMenu == this) {
            sentRevision = owner.configurationRevision
            PacketDistributor.sendToPlayer(player, TransferFilterStatePayload(containerId, session, sentRevision, (0 until 9).map { owner.filterKey(it) }))
        }
    }

    fun applyFilters(payload: TransferFilterStatePayload) {
        // Accepts only payloads for this menu id and session whose revision is not older than the
        // last accepted one; an equal revision is applied again.
        if (!hasFilters || !level.isClientSide || payload.menu != containerId || payload.session != session || payload.revision < receivedRevision) return
        receivedRevision = payload.revision
        filterKeys = payload.keys.toList()
    }

    /**
     * Synchronize runs before the superclass broadcast so the fresh values are sent in the same
     * pass.
     */
    override fun broadcastChanges() { if (stillValid(player)) { synchronize(); super.broadcastChanges() } }

    /**
     * Always true on the client. On the server the block entity must still be the same instance
     * captured at construction, and 64 is eight blocks squared.
     */
    override fun stillValid(player: Player): Boolean = level.isClientSide || NetworkAuthorization.permits(player, level, position) && player.isAlive && player.level() === level && level.hasChunkAt(position) && level.getBlockEntity(position) === owner && owner != null && owner.kind == kind && owner.nodeProblem == null && player.mayBuild() && player.mayInteract(level, position) && player.distanceToSqr(position.x + 0.5, position.y + 0.5, position.z + 0.5) <= 64.0

    private fun admit(player: Player): Boolean {
        // Allows the first 16 admitted actions per game tick and refuses the rest; the counter
        // keeps growing after the limit and resets when the tick changes.
        if (level.isClientSide || !NetworkAuthorization.permits(player, level, position, NetworkPermission.CONFIGURE) || !stillValid(player) || owner == null || !owner.configurationValid) return false
        if (changesAt != level.gameTime) { changesAt = level.gameTime; changes = 0 }
        return changes++ < 16
    }

    fun configure(player: Player, payload: TransferFilterPayload) {
        // A payload carrying a revision other than the current one is dropped, so edits made
        // against a stale view never apply; admit runs last, so rejected payloads do not use up
        // the tick's quota.
        if (!hasFilters || payload.menu != containerId || payload.session != session || payload.revision != owner?.configurationRevision || !admit(player)) return
        owner?.configureResource(payload.slot, payload.key)
        broadcastChanges()
    }

    /**
     * On a filter slot, a left pickup sets the filter from the carried stack and a right pickup
     * clears it with an empty stack. Every other click on these slots is swallowed, so no item
     * ever moves.
     */
    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) { if (slot in 0 until filterSlots) { if (type == ClickType.PICKUP && button in 0..1 && admit(player)) { configureHeld(slot, if (button == 1) ItemStack.EMPTY else carried); broadcastChanges() }; return }; super.clicked(slot, button, type, player) }

    /**
     * Button 0 toggles enabled, 1 toggles excluding, 2 flips the menu's own contents mode, and 10
     * to 13 pick redstone mode entries 0 to 3. A broadcast follows only a handled id.
     */
    override fun clickMenuButton(player: Player, id: Int): Boolean = if (!admit(player)) false else when {
        id == 0 -> { owner?.toggleEnabled(); true }
        id == 1 -> hasFilters && run { owner?.toggleExcluding(); true }
        id == 2 -> hasFilters && run { values.set(7, 1 - values.get(7)); true }
        id in 10..13 -> { owner?.selectRedstone(PortRedstoneMode.entries[id - 10]); true }
        else -> false
    }.also { if (it) broadcastChanges() }

    override fun quickMoveStack(player: Player, index: Int): ItemStack {
        // Without filters, shift-click moves stacks between the main rows (0 to 26) and the hotbar
        // (27 to 35).
        if (!hasFilters && (index !in slots.indices || !stillValid(player))) return ItemStack.EMPTY
        if (!hasFilters) {
            val slot = slots[index]
            if (!slot.hasItem()) return ItemStack.EMPTY
            val stack = slot.item
            val original = stack.copy()
            if (!if (index < 27) moveItemStackTo(stack, 27, 36, false) else moveItemStackTo(stack, 0, 27, false)) return ItemStack.EMPTY
            if (stack.isEmpty) slot.setByPlayer(ItemStack.EMPTY) else slot.setChanged(); slot.onTake(player, stack); return original
        }
        // With filters, shift-clicking an inventory slot copies its item into the first unset
        // filter slot without moving it. EMPTY is returned so the caller's shift-click loop stops.
        if (index !in filterSlots until slots.size || !admit(player)) return ItemStack.EMPTY
        val empty = (0 until 9).firstOrNull { owner?.filterKey(it) == null }
        if (empty != null && slots[index].hasItem()) configureHeld(empty, slots[index].item)
        broadcastChanges()
        return ItemStack.EMPTY
    }

    private fun configureHeld(slot: Int, stack: ItemStack) {
        // Contents mode decides how the stack becomes a key. A non-empty stack that yields no key
        // only sets the empty_container diagnostic; otherwise the key is stored.
        val key = identities.fromItem(stack, contentsMode)
        if (!stack.isEmpty && key == null) owner?.diagnostic = "empty_container" else owner?.configureResource(slot, key)
    }

    companion object {
        /**
         * Opens the menu only for a server player who passes the same permission and interaction
         * checks. A fresh session UUID ties later payloads to this opening, and position, session
         * and kind are written for the client-side constructor.
         */
        fun open(level: Level, position: BlockPos, player: Player): InteractionResult {
            if (player is ServerPlayer) {
                if (!NetworkAuthorization.permits(player, level, position)) return InteractionResult.FAIL
                val owner = level.getBlockEntity(position) as? TransferPortBlockEntity ?: return InteractionResult.FAIL
                if (!player.mayBuild() || !player.mayInteract(level, position)) return InteractionResult.FAIL
                val session = UUID.randomUUID()
                player.openMenu(SimpleMenuProvider({ id, inventory, _ -> TransferPortMenu(id, inventory, position, session, owner.kind) }, owner.blockState.block.name)) {
                    it.writeBlockPos(position); it.writeUUID(session); it.writeEnum(owner.kind)
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide)
        }
        /**
         * Position in this list is the diagnostic index sent in data slot 2, so both sides must
         * share the same order.
         */
        val DIAGNOSTICS = listOf("idle", "disabled", "offline", "no_storage", "exposed", "filter_required", "transferring", "waiting_space", "waiting_budget", "configuration_unknown", "transfer_error", "unsupported_storage", "machine_busy", "invalid_filter", "empty_container", "waiting_redstone")
    }
}
