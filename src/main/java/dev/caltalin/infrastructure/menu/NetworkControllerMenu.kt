/*
 * Server-synced panel for a network controller block that holds no item slots. It lets an
 * authorised player rename the network identity and exchange access-control state. The companion
 * open checks permission and an active identity, then sends the identity fields to the client
 * along with a fresh session UUID. apply and rename act only on payloads whose menu id and session
 * match. A rename stores its outcome in one data slot, broadcastChanges clears that slot 60 ticks
 * later, and stillValid gates every server-side action.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.domain.network.NetworkNameResult
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.network.ControllerNamePayload
import dev.caltalin.infrastructure.network.NetworkAccessAction
import dev.caltalin.infrastructure.network.NetworkAccessState
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusMenus
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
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

class NetworkControllerMenu(
    id: Int,
    inventory: Inventory,
    val position: BlockPos,
    val session: UUID,
    val network: UUID,
    val creator: String,
    val ordinal: Int,
    val originalName: String,
) : AbstractContainerMenu(NexusMenus.controller.get(), id) {
    private val level = inventory.player.level()
    /**
     * Captured once, so stillValid can compare it by reference with the current block entity; a
     * replaced block then fails the check.
     */
    private val entity = level.getBlockEntity(position)
    private val owner = inventory.player
    /**
     * Null on the client, so access and refresh calls do nothing there.
     */
    private val access = (owner as? ServerPlayer)?.let {
        NetworkAccessSession(id, session, network, it)
    }
    var accessView = CompoundTag()
        private set
    /**
     * Slot 0 holds a NetworkNameResult ordinal plus one, so 0 means there is no result to show.
     */
    private val result = SimpleContainerData(1)
    /**
     * Game tick of the last accepted rename; Long.MIN_VALUE until the first one, which stops
     * broadcastChanges from clearing anything before then.
     */
    private var lastRequest = Long.MIN_VALUE

    init {
        addDataSlots(result)
    }

    fun apply(payload: NetworkAccessState) {
        if (level.isClientSide && payload.menu == containerId && payload.session == session)
            accessView = payload.state
    }

    fun access(payload: NetworkAccessAction) {
        if (stillValid(owner)) access?.handle(payload)
    }

    override fun broadcastChanges() {
        if (!stillValid(owner)) return
        access?.refresh()
        // A rename at tick 1000 is cleared on the first broadcast at tick 1060 or later.
        if (!level.isClientSide && lastRequest != Long.MIN_VALUE && level.gameTime - lastRequest >= 60L)
            result.set(0, 0)
        super.broadcastChanges()
    }

    val status: NetworkNameResult?
        get() = result.get(0).takeIf { it > 0 }?.let { NetworkNameResult.entries[it - 1] }

    fun displayName(): Component = if (originalName.isNotEmpty()) {
        Component.literal(originalName)
    } else {
        Component.translatable("gui.nexus_storage.controller.default_name", creator)
            .append(if (ordinal > 1) " $ordinal" else "")
    }

    /**
     * Always true on the client. On the server the player needs permission, must be alive, in the
     * same level and within 8 blocks of the block centre (squared distance 64), and the loaded
     * controller must be the same object, on the same network, with no node problem.
     */
    override fun stillValid(player: Player) = level.isClientSide ||
        (NetworkAuthorization.permits(player, level, position) &&
            player.isAlive && player.level() == level && entity is NetworkControllerBlockEntity &&
            level.hasChunkAt(position) && level.getBlockEntity(position) === entity &&
            entity.networkId == network && entity.nodeProblem == null &&
            player.distanceToSqr(position.x + .5, position.y + .5, position.z + .5) <= 64)

    fun rename(player: Player, payload: ControllerNamePayload) {
        val world = level as? ServerLevel ?: return
        // Permission is checked before the session match, so a player without CONFIGURE is denied
        // even when the payload is stale.
        if (!NetworkAuthorization.permits(player, level, position, NetworkPermission.CONFIGURE)) {
            NetworkAuthorization.deny(player)
            return
        }
        // Accepts at most one rename per game tick for each menu.
        if (payload.menu != containerId || payload.session != session || !stillValid(player) ||
            lastRequest == world.gameTime
        ) return
        lastRequest = world.gameTime
        // If storage data is unavailable, the request is dropped after lastRequest is already set.
        val data = CoreStorageData.get(world.server).takeIf(CoreStorageData::available) ?: return
        result.set(0, data.identities.rename(network, payload.name).ordinal + 1)
        broadcastChanges()
    }

    /**
     * With no slots, shift-clicks move nothing and clicks are ignored.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack = ItemStack.EMPTY

    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) = Unit

    companion object {
        /** Opens the network-identity panel, with no container slots. */
        fun open(level: Level, position: BlockPos, player: Player): InteractionResult {
            if (player is ServerPlayer) {
                if (!NetworkAuthorization.permits(player, level, position)) {
                    return InteractionResult.FAIL
                }
                val entity = level.getBlockEntity(position) as? NetworkControllerBlockEntity
                    ?: return InteractionResult.FAIL
                val identity = entity.identity() ?: return InteractionResult.FAIL
                if (!identity.active) return InteractionResult.FAIL
                // A new session for each opening lets payloads from an earlier opening be
                // rejected.
                val session = UUID.randomUUID()
                player.openMenu(
                    SimpleMenuProvider(
                        { id, inventory, _ ->
                            NetworkControllerMenu(
                                id,
                                inventory,
                                position,
                                session,
                                identity.id,
                                identity.creator,
                                identity.ordinal,
                                identity.customName ?: "",
                            )
                        },
                        Component.translatable("block.nexus_storage.controller"),
                    ),
                ) { buffer ->
                    buffer.writeBlockPos(position)
                    // Fields follow the constructor's parameter order after the inventory, and
                    // strings are capped at 48 characters.
                    buffer.writeUUID(session)
                    buffer.writeUUID(identity.id)
                    buffer.writeUtf(identity.creator, 48)
                    buffer.writeVarInt(identity.ordinal)
                    buffer.writeUtf(identity.customName ?: "", 48)
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide)
        }
    }
}
