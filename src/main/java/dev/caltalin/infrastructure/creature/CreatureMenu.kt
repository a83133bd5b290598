/*
 * Backs a container menu that lists a network's stored creature groups, either at a creature
 * device block or through a portable tablet key, and lets the player page, search, regroup, select
 * and configure. On the client, state payloads simply replace `view`. On the server, action
 * payloads change the paging, search or grouping fields or the device and tablet settings, then
 * clear `sentKey`. `broadcastChanges` fingerprints everything the view depends on and rebuilds and
 * sends the current 18-row page only when that fingerprint differs. A selection is accepted only
 * if its key was in the last page sent, so a broadcast must happen before any selection.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.domain.creature.CreatureGrouping
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.menu.NexusMenuAccess
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.wireless.PortableTerminalItem
import dev.caltalin.infrastructure.wireless.PortableTerminalKey

import java.util.Locale
import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.neoforged.neoforge.network.PacketDistributor

/**
 * `session` ties payloads to this one opening; `portable` is null when the menu is bound to a
 * block, and non-null when it is reached through a tablet key.
 */
class CreatureMenu(
    id: Int,
    inventory: Inventory,
    private val position: BlockPos,
    val session: UUID,
    private val portable: PortableTerminalKey? = null,
) : AbstractContainerMenu(NexusMenus.creatures.get(), id) {
    private val player = inventory.player
    private val level = player.level()
    /**
     * Captured once at construction; `stillValid` compares the live block entity against it, so a
     * replaced block closes the menu.
     */
    private val entity = if (portable == null) level.getBlockEntity(position) else null
    /**
     * Row index of the first visible entry; `broadcastChanges` clamps it to the row count.
     */
    private var offset = 0
    private var search = ""
    /**
     * Fingerprint of the last state sent; setting it to "" forces the next broadcast to resend.
     */
    private var sentKey = ""
    /**
     * Game time of the last accepted command; it starts at `Long.MIN_VALUE` so the first command
     * always passes the once-per-tick check.
     */
    private var lastAction = Long.MIN_VALUE
    private var grouping = CreatureGrouping()
    /**
     * Null until the first grouping change, so that first change is never throttled.
     */
    private var lastGroupingChange: Long? = null
    /**
     * Group keys shown in the last page sent; action 3 only accepts a selection from this set.
     */
    private var offeredKeys = setOf<String>()
    var view = CompoundTag()
        private set

    fun getPosition(): BlockPos = position
    fun getPortable(): PortableTerminalKey? = portable
    private fun device(): CreatureDeviceBlockEntity? = entity as? CreatureDeviceBlockEntity
    /**
     * Block mode looks up the network at this menu's position; portable mode resolves the key's
     * server block. The result is null on the client or when no server is found.
     */
    private fun binding(): WorldProductionBinding? = if (portable == null)
        (level as? ServerLevel)?.let { CreatureNetworkAccess.at(it, position) }
    else (player as? ServerPlayer)?.let { player ->
        portable.server(player)?.let { CreatureNetworkAccess.at(it.level as ServerLevel, it.blockPos) }
    }

    /**
     * Block mode needs permission, a loaded chunk, the same unremoved block entity and reach;
     * portable mode only needs a valid key.
     */
    override fun stillValid(player: Player): Boolean {
        if (level.isClientSide) return true
        if (!player.isAlive || player.level() != level) return false
        return (if (portable != null) player is ServerPlayer && portable.valid(player) else
            NetworkAuthorization.permits(player, level, position) &&
                level.hasChunkAt(position) && level.getBlockEntity(position) == entity &&
                entity !== null && !entity.isRemoved && player.canInteractWithBlock(position, 1.0))
    }

    /**
     * The menu has no item slots, so quick-move and clicks do nothing.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack = ItemStack.EMPTY
    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) = Unit

    internal fun apply(payload: CreatureStatePayload) {
        // The container id and session filter drop stale payloads left over from an earlier
        // opening.
        if (level.isClientSide && payload.menu == containerId && payload.session == session)
            view = payload.state
    }

    fun handle(payload: CreatureActionPayload) {
        val server = level as? ServerLevel ?: return
        // Action codes run from 0 to 8, and text values are capped at 64 characters.
        if (payload.menu != containerId || payload.session != session ||
            payload.action !in 0..8) return
        val serverPlayer = player as? ServerPlayer ?: return
        if (!stillValid(player) || payload.value.length > 64) return
        // Paging (5) and search (6) skip traffic limits; grouping (8) uses the query budget and
        // every other action uses the command budget.
        if (payload.action != 5 && payload.action != 6) {
            val traffic = serverPlayer.getData(NexusAttachments.terminalTraffic)
            if (if (payload.action == 8) !traffic.claimQuery() else !traffic.claimCommand()) return
        }
        if (payload.action == 8) {
            val next = CreatureGrouping.decode(payload.number) ?: return
            if (next == grouping) return
            // Grouping changes are throttled to one per 5 ticks
            if (lastGroupingChange?.let { server.gameTime - it < 5 } == true) return
            // Clearing `offeredKeys` means a selection needs a freshly sent page under the new
            // grouping.
            lastGroupingChange = server.gameTime; grouping = next; offset = 0; offeredKeys = emptySet(); sentKey = ""; return
        }
        if (payload.action == 5) {
            // The upper bound here is only coarse. For example, with 40 rows a request for 30
            // becomes 22 once `broadcastChanges` clamps it to 40 − 18.
            offset = payload.number.coerceIn(0, 1_000_000); sentKey = ""; return
        }
        if (payload.action == 6) {
            // Lowercasing with `Locale.ROOT` keeps matching independent of the server's locale.
            search = payload.value.lowercase(Locale.ROOT); offset = 0; sentKey = ""; return
        }
        // At most one command per game tick.
        if (lastAction == server.gameTime) return
        lastAction = server.gameTime
        val device = device()
        // In portable mode `device` is null, so this CONFIGURE check only guards device settings.
        if (device != null && !NetworkAuthorization.permits(player, level, position,
                NetworkPermission.CONFIGURE)) return NetworkAuthorization.deny(player)
        // Null unless the key's inventory slot currently holds a tablet.
        val tabletSlot = portable?.let { key ->
            serverPlayer.inventory.getItem(key.slot).takeIf { it.item is CreatureTabletItem }
        }
        when (payload.action) {
            0 -> device?.configure(payload.number != 0, device.radius, device.showArea, device.selection)
            // Radius values outside 1..8 are ignored.
            1 -> if (payload.number in 1..8) device?.configure(
                device.enabled, payload.number, device.showArea, device.selection)
            2 -> device?.configure(device.enabled, device.radius, payload.number != 0, device.selection)
            3 -> {
                val owners = binding() ?: return
                // Rejects keys never offered, and keys the storage no longer holds for these
                // owners.
                if (payload.value !in offeredKeys ||
                    CoreStorageData.get(server.server).creatures
                        .first(CreatureNetworkAccess.owners(owners), payload.value) == null) return
                device?.configure(device.enabled, device.radius, device.showArea, payload.value)
                tabletSlot?.let { CreatureTabletItem.configure(it, CreatureTabletItem.captureMode(it),
                    payload.value) }
            }
            // A number of 0 turns capture mode on; any other number turns it off.
            4 -> tabletSlot?.let { CreatureTabletItem.configure(it, payload.number == 0,
                CreatureTabletItem.selection(it)) }
            // Only acts in browser mode, with neither device nor tablet. It reopens the main
            // terminal, and slot 40 maps to the off hand.
            7 -> if (device == null && tabletSlot == null) {
                if (portable == null) NexusMenuAccess.open(server, position, player)
                else (NexusItems.portableTerminal.get() as PortableTerminalItem)
                    .use(server, player, if (portable.slot == 40) InteractionHand.OFF_HAND
                    else InteractionHand.MAIN_HAND)
                return
            }
        }
        // Forces a resend even when the fingerprint is unchanged.
        sentKey = ""; broadcastChanges()
    }

    override fun broadcastChanges() {
        super.broadcastChanges()
        val server = level as? ServerLevel ?: return
        if (player !is ServerPlayer || !stillValid(player)) return
        val binding = binding()
        val saved = CoreStorageData.get(server.server).creatures
        val device = device()
        val tablet = portable?.let { (player as ServerPlayer).inventory.getItem(it.slot)
            .takeIf { stack -> stack.item is CreatureTabletItem } }
        val owners = binding?.let { CreatureNetworkAccess.owners(it) } ?: emptySet()
        // Everything the view depends on; the state is only resent when this changes
        val key = "${saved.revision}|$owners|" +
            "$offset|$search|${grouping.code}|${device?.enabled}|${device?.radius}|" +
            "${device?.showArea}|${device?.selection}|${tablet?.components}"
        // When the fingerprint is unchanged, the server skips rebuilding and sending the rows.
        if (key == sentKey) return
        sentKey = key
        val comparator = CreatureGroupTypeOrder()
        // Rows are sorted by group type order and then by key, so `offset` addresses a stable
        // order.
        val rows = saved.groups(owners, grouping, search)
            .sortedWith(CreatureGroupThenKeyOrder(comparator))
        // For example, 25 rows allow a largest offset of 7, and 10 rows force 0.
        offset = offset.coerceAtMost((rows.size - PAGE).coerceAtLeast(0))
        val visible = rows.drop(offset).take(PAGE)
        offeredKeys = visible.map(CreatureGroup::key).toSet()
        val state = CompoundTag().apply {
            putInt("grouping", grouping.code)
            putString("search", search)
            putBoolean("online", binding != null)
            putInt("total", rows.size)
            putInt("offset", offset)
            putBoolean("device", device != null)
            // The capture flag comes from the device, then from the tablet, and otherwise defaults
            // to true.
            putBoolean("capture", device?.captures ?: tablet?.let(CreatureTabletItem::captureMode) ?: true)
            putBoolean("enabled", device?.enabled ?: true)
            putBoolean("show", device?.showArea ?: false)
            putInt("radius", device?.radius ?: 2)
            putBoolean("tablet", tablet != null)
            putString("selected", device?.selection ?: tablet?.let(CreatureTabletItem::selection) ?: "")
            putBoolean("browser", device == null && tablet == null)
            val entries = ListTag()
            // Each group is destructured into its first member, its count and its group label.
            visible.forEach { (first, count, group) ->
                entries.add(CompoundTag().apply {
                    putString("group", group)
                    putString("type", first.type)
                    putLong("count", count)
                    putString("representative", first.id.toString())
                    val data = first.copyPayload()
                    // Health is sent only when the stored payload has a numeric "Health" tag.
                    if (data.contains("Health", Tag.TAG_ANY_NUMERIC.toInt()))
                        putFloat("health", data.getFloat("Health"))
                    put("preview", CreaturePreview.payload(data))
                })
            }
            put("rows", entries)
        }
        PacketDistributor.sendToPlayer(player, CreatureStatePayload(containerId, session, state))
    }

    companion object {
        const val PAGE: Int = 18
        /**
         * Opens the menu only when every check passes, yet always reports a sided success.
         */
        fun openBlock(level: Level, position: BlockPos, player: Player): InteractionResult {
            if (player is ServerPlayer && NetworkAuthorization.permits(player, level, position) &&
                    player.canInteractWithBlock(position, 1.0) && player.mayInteract(level, position))
                open(player, position, null)
            return InteractionResult.sidedSuccess(level.isClientSide)
        }
        fun openTablet(player: ServerPlayer) {
            // Requires a tablet in the main hand, no creature menu already open, and a command
            // budget.
            if (player.mainHandItem.item !is CreatureTabletItem || player.containerMenu is CreatureMenu ||
                !player.getData(NexusAttachments.terminalTraffic).claimCommand()) return
            val key = CreatureTabletItem.key(player) ?: return player.displayClientMessage(
                Component.translatable("gui.nexus_storage.creature.offline"), true)
            // The menu's position is the block of the server the key resolves to.
            open(player, checkNotNull(key.server(player)).blockPos, key)
        }
        fun open(player: ServerPlayer, position: BlockPos, portable: PortableTerminalKey?) {
            if (portable != null && !portable.valid(player)) return
            if (portable == null && !NetworkAuthorization.permits(player, player.level(), position)) return
            // A new session per opening lets `apply` and `handle` ignore payloads meant for older
            // menus.
            val session = UUID.randomUUID()
            // A tablet's hover name comes first as the title, then the device block's name, then a
            // translated default.
            val title = if (portable != null && player.inventory.getItem(portable.slot).item is
                    CreatureTabletItem) player.inventory.getItem(portable.slot).hoverName
            else (player.level().getBlockEntity(position) as? CreatureDeviceBlockEntity)
                ?.blockState?.block?.name ?: Component.translatable("gui.nexus_storage.creature.title")
            player.openMenu(SimpleMenuProvider({ id, inventory, _ ->
                CreatureMenu(id, inventory, position, session, portable)
            }, title)) { buffer ->
                buffer.writeBlockPos(position); buffer.writeUUID(session)
                buffer.writeBoolean(portable != null); portable?.write(buffer)
            }
        }
    }
}
