/*
 * Backs an information panel screen on both sides. It keeps checking that the viewer may still use
 * the panel, accepts document edits and library queries only when they carry this opening's
 * session UUID, and streams paged item listings and network readings to the client. On the server,
 * configure and browse come from payloads and change the status slot and the shared query.
 * broadcastChanges then filters and sorts the network item snapshot at most once every 10 game
 * ticks, clamps the page offset, and sends a PanelLibraryState only when it differs from the last
 * one sent. On the client, request raises the query generation, and apply keeps only the reply for
 * that generation. The companion open makes the session and writes the opening state into the
 * menu's extra data.
 */
package dev.caltalin.infrastructure.signage

import com.mojang.brigadier.exceptions.CommandSyntaxException
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.domain.signage.PanelRun
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.registry.NexusMenus
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.entity.BlockEntity
import net.neoforged.neoforge.network.PacketDistributor

class InformationPanelMenu(
    id: Int,
    inventory: Inventory,
    val position: BlockPos,
    /** Same-screen command binding: edits, queries and replies must carry this session. */
    val session: UUID,
    /** Panel revision captured when the screen opened. */
    val revision: Long,
    /** Document sent by the server when this screen opened. */
    val initial: PanelDocument,
    /** Exhibit of the opened panel. */
    val exhibit: String,
    /** Wall shape captured when the screen opened; configuring a changed wall is rejected. */
    val wallWidth: Int = 1,
    val wallHeight: Int = 1,
    /** Exhibits of the panel, for read-only display. */
    val exhibits: List<String> = listOf(exhibit).filter { it.isNotEmpty() },
) : AbstractContainerMenu(NexusMenus.informationPanel.get(), id) {
    private val world = inventory.player.level()
    // Captured once at construction; stillValid compares by identity, so a block entity replaced
    // at this position closes the menu.
    private val target = world.getBlockEntity(position)
    // One synced data slot: 0 until the first configure, then 1 or 2.
    private val result = SimpleContainerData(1)
    // The library, total, offset and readings properties are written only by apply, so they stay
    // empty on the server.
    var library: List<Pair<ResourceKey, Long>> = emptyList()
        private set
    var libraryTotal = 0
        private set
    var libraryOffset = 0
        private set
    var readings = PanelReadings()
        private set

    init {
        addDataSlots(result)
    }

    val status: Int get() = result.get(0)
    private var query = PanelLibraryQuery(
        id,
        session,
        0,
        "",
        initial.runs().filterIsInstance<PanelRun.Item>().map { it.key },
    )
    // Starts at -1 so that readingsFor withholds quantities until apply has stored a reply.
    private var receivedGeneration = -1L

    // The renderer can ask while holding a stale block-entity document.
    // Expose values only for the exact generation queried by the current screen.
    fun readingsFor(document: PanelDocument): PanelReadings {
        val references = document.runs().filterIsInstance<PanelRun.Item>().map { it.key }
        // Example: if the renderer's document references items A and B but the query was sent for
        // A alone, the references differ and the quantities come back empty.
        return if (references == query.references && receivedGeneration == query.generation) {
            readings
        } else {
            readings.copy(quantities = emptyList())
        }
    }

    // The client always answers true. The server requires a living player in the same level, a
    // loaded chunk, the same block entity object, a distance within 8 blocks (64 squared) and
    // network authorization.
    override fun stillValid(player: Player): Boolean = world.isClientSide || (
        player.isAlive && player.level() === world && world.hasChunkAt(position)
            && target is InformationPanelBlockEntity && world.getBlockEntity(position) === target
            && player.distanceToSqr(position.x + 0.5, position.y + 0.5, position.z + 0.5) <= 64.0
            && NetworkAuthorization.permits(player, world, position)
        )

    fun configure(player: Player, payload: PanelEditPayload) {
        // Payloads for another menu or session are dropped without touching the status slot.
        if (payload.menu != containerId || payload.session != session || !stillValid(player)) return
        // stillValid has already required target to be an InformationPanelBlockEntity.
        val panel = target as InformationPanelBlockEntity
        // The wall is recomputed before its shape is compared with the shape captured when the
        // screen opened.
        panel.refreshWall()
        // Short-circuit order matters: panel.configure is evaluated last, so it runs only after
        // every permission, wall-shape and reference check passes, and its Boolean decides
        // acceptance.
        val accepted = NetworkAuthorization.permits(player, world, position, NetworkPermission.CONFIGURE) &&
            player.mayBuild() && player.mayInteract(world, position) &&
            panel.wall.width == wallWidth && panel.wall.height == wallHeight &&
            panel.members().all {
                // Each member block of the wall must also grant CONFIGURE and allow interaction.
                NetworkAuthorization.permits(player, world, it.blockPos, NetworkPermission.CONFIGURE) &&
                    player.mayInteract(world, it.blockPos)
            } &&
            validReferences(payload.document.runs().filterIsInstance<PanelRun.Item>().map { it.key }) &&
            panel.configure(payload.revision, payload.document)
        // Status slot: 1 accepted, 2 rejected.
        result.set(0, if (accepted) 1 else 2)
        // Pushes the new status to the client right away, and may also send a library update.
        broadcastChanges()
    }

    // A reference is valid if the opened document already had it, or if it is an
    // item key that survives a round trip through the item codec.
    private fun validReferences(keys: List<ResourceKey>): Boolean = try {
        // Codec failures from either exception type make the whole list invalid rather than
        // escaping to the caller.
        val codec = ItemResourceCodec(world.registryAccess())
        val existing = initial.runs().filterIsInstance<PanelRun.Item>().map { it.key }.toSet()
        keys.all {
            // A new key counts only if it is an ITEM key that turns back into the same key after
            // becoming a stack.
            it in existing || (it.type == ResourceTypeId.ITEM && codec.key(codec.stack(it)) == it)
        }
    } catch (e: IllegalArgumentException) {
        false
    } catch (e: CommandSyntaxException) {
        false
    }

    // A query that fails any check is ignored, and the previous query stays in effect.
    fun browse(player: Player, value: PanelLibraryQuery) {
        if (value.menu == containerId && value.session == session && stillValid(player) &&
            validReferences(value.references)
        ) {
            query = value
        }
    }

    // Library contents are network item resources, not player inventory slots;
    // this menu therefore has no slot transfer path.
    override fun quickMoveStack(player: Player, index: Int): ItemStack = ItemStack.EMPTY

    // Every click is swallowed, so no slot interaction can change inventories.
    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) = Unit

    fun request(offset: Int, search: String, references: List<ResourceKey>): PanelLibraryQuery {
        // incrementExact throws ArithmeticException instead of wrapping if the generation
        // overflows.
        check(world.isClientSide)
        query = PanelLibraryQuery(
            containerId,
            session,
            offset,
            search,
            references,
            Math.incrementExact(query.generation),
        )
        return query
    }

    fun apply(value: PanelLibraryState) {
        // Replies are accepted only on the client and only for this menu and session.
        if (value.menu != containerId || value.session != session || !world.isClientSide) return
        // A reply for a superseded query is dropped.
        if (value.generation != query.generation) return
        receivedGeneration = value.generation
        library = value.items
        libraryTotal = value.total
        libraryOffset = value.offset
        readings = value.readings
    }

    // The game time before which broadcastChanges sends no library update.
    private var nextLibrary = 0L
    // Sorted, filtered catalogue cached for the last item map and search.
    private var indexedItems: Map<ResourceKey, Long>? = null
    private var indexedSearch = ""
    private var indexedPage: List<Pair<ResourceKey, Long>> = emptyList()
    private var lastState: PanelLibraryState? = null
    private val viewer: Player = inventory.player

    override fun broadcastChanges() {
        super.broadcastChanges()
        val level = world as? ServerLevel ?: return
        val player = viewer as? ServerPlayer ?: return
        // Throttles the snapshot work to once every 10 ticks; the status slot is still synced by
        // the super call above.
        if (level.gameTime < nextLibrary || !stillValid(player)) return
        nextLibrary = level.gameTime + 10
        val snapshot = PanelNetworkReadings.get(level, position)
        val provider = level.registryAccess()
        val codec = ItemResourceCodec(provider)
        val search = query.search.trim().lowercase()
        // The page is rebuilt only when the snapshot map is unequal to the cached one or the
        // normalized search changed.
        if (indexedItems != snapshot.items || indexedSearch != search) {
            indexedPage = snapshot.items.entries
                .asSequence()
                .filter { it.key.components.length <= 8192 }
                .filter {
                    // An empty search keeps everything; otherwise the id or the lowercased hover
                    // name must contain the search text.
                    search.isEmpty() ||
                        it.key.id.contains(search) ||
                        codec.stack(it.key).hoverName.string.lowercase().contains(search)
                }
                .sortedWith(compareBy({ it.key.id }, { it.key.components }))
                .map { it.key to it.value }
                .toList()
            indexedItems = snapshot.items
            indexedSearch = search
        }
        val items = indexedPage
        // Clamp the offset to the start of the last row of four.
        val offset = query.offset.coerceAtMost(((items.size - 1).coerceAtLeast(0)) / 4 * 4)
        // Send only one visible library page.
        val page = items.drop(offset).take(32)
        val readings = PanelReadings(
            snapshot.name,
            snapshot.energy,
            snapshot.jobs,
            query.references.map { snapshot.items.getOrDefault(it, 0) },
            snapshot.online,
        )
        val state = PanelLibraryState(
            containerId, session, offset, items.size, page, readings, query.generation,
        )
        // Identical states are not sent again; lastState is updated only after a send.
        if (state == lastState) return
        PacketDistributor.sendToPlayer(player, state)
        lastState = state
    }

    companion object {
        fun open(world: Level, position: BlockPos, player: Player): InteractionResult {
            if (player is ServerPlayer) {
                // An unauthorized player or a missing panel fails before any session is created.
                if (!NetworkAuthorization.permits(player, world, position)) return InteractionResult.FAIL
                val panel = (world.getBlockEntity(position) as? InformationPanelBlockEntity)
                    ?: return InteractionResult.FAIL
                panel.refreshWall()
                // Each opening gets a fresh session, so payloads meant for an earlier screen do
                // not match.
                val session = UUID.randomUUID()
                player.openMenu(
                    SimpleMenuProvider(
                        { menuId, inventory, _ ->
                            InformationPanelMenu(
                                menuId,
                                inventory,
                                position,
                                session,
                                panel.revision,
                                panel.document,
                                panel.exhibit,
                                panel.wall.width,
                                panel.wall.height,
                                panel.exhibits,
                            )
                        },
                        Component.translatable("block.nexus_storage.information_panel"),
                    ),
                ) {
                    // Written in the same order as the constructor parameters after inventory.
                    it.writeBlockPos(position)
                    it.writeUUID(session)
                    it.writeLong(panel.revision)
                    PanelDocumentCodec.write(it, panel.document)
                    // writeUtf rejects exhibit names longer than 128 characters.
                    it.writeUtf(panel.exhibit, 128)
                    it.writeVarInt(panel.wall.width)
                    it.writeVarInt(panel.wall.height)
                    it.writeCollection(panel.exhibits) { buffer, value ->
                        buffer.writeUtf(value, 128)
                    }
                }
            }
            // Reports success on the client and consume on the server, including when a
            // non-ServerPlayer skips the opening block.
            return InteractionResult.sidedSuccess(world.isClientSide)
        }
    }
}
