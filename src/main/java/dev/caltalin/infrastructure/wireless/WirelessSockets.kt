/*
 * Lets players pair wireless cards with a network, fit them into node sockets, take them back out,
 * and drops a fitted card when its node goes away. A card item carries a WirelessReference that is
 * checked against the record in CoreStorageData.wireless, which is shared per server. Each change
 * runs inside PlayerBoundaryParticipant.transfer, which also updates the held stack. synchronize
 * then copies the result into the WIRELESS block property and refreshes the level's topology. The
 * record must change before synchronize runs, because synchronize reads it back through installed.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.infrastructure.block.MonitorPanelBlock
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.ServerBlock
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.block.SocketStructure
import dev.caltalin.infrastructure.block.StructurePartBlockEntity
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.network.NetworkNames
import dev.caltalin.infrastructure.network.NexusConnections
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.signage.InformationPanelBlock
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.ItemInteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.BlockHitResult

/** Pairs wireless cards with networks and installs them into or removes them from node sockets. */
object WirelessSockets {
    /**
     * True for monitor panels, information panels, socket structures, and any block with a port
     * except server blocks. Server blocks are instead handled by the pairing branch of use.
     */
    fun supports(state: BlockState) = state.block is MonitorPanelBlock ||
        state.block is InformationPanelBlock || state.block is SocketStructure ||
        (NexusConnections.port(state) != null && state.block !is ServerBlock)

    /**
     * Looks up the card fitted at this node, keyed by connector id plus level and position.
     * Returns null on the client, for removed or faulty nodes, for unsupported blocks, and while
     * storage is unavailable.
     */
    fun installed(node: NexusNodeBlockEntity): WirelessRecord? {
        val level = node.level as? ServerLevel ?: return null
        if (node.isRemoved || node.nodeProblem != null || !supports(node.blockState)) return null
        // Non-root cells of a socket structure always answer null, because cards are keyed to the
        // root's position.
        if (node.blockState.block is SocketStructure && node is StructurePartBlockEntity) return null
        val data = CoreStorageData.get(level.server)
        return if (data.available()) data.wireless.installed(node.connectorId, CoreLocation.at(level, node.blockPos)) else null
    }

    /** Mirrors whether a card is installed onto the WIRELESS property of every cell and refreshes the topology. */
    fun synchronize(node: NexusNodeBlockEntity) {
        val level = node.level as? ServerLevel ?: return
        // Only the root entity does the work, and it covers every cell of its structure.
        if (!supports(node.blockState) || (node.blockState.block is SocketStructure && node is StructurePartBlockEntity)) return
        val installed = installed(node) != null
        val blocks = (node.blockState.block as? SocketStructure)?.cells(node.blockPos, node.blockState)
            ?: listOf(node.blockPos)
        for (position in blocks) {
            // Unloaded cells are skipped, so their property stays as it was until a later call
            // reaches them.
            if (!level.hasChunkAt(position)) continue
            val current = level.getBlockState(position)
            // Writes only to cells still holding the same block whose value differs, which avoids
            // needless block updates.
            if (current.block == node.blockState.block && current.getValue(NexusNodeBlock.WIRELESS) != installed) {
                level.setBlock(position, current.setValue(NexusNodeBlock.WIRELESS, installed), Block.UPDATE_ALL)
            }
        }
        level.getData(NexusAttachments.topology).refresh(node.blockPos)
    }

    /**
     * Returns null when the item is not a wireless card, so other handling can run. Clicking a
     * server or controller pairs the card with that network; clicking a socket's port face fits an
     * already paired card.
     */
    fun use(
        stack: ItemStack,
        state: BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hand: InteractionHand,
        hit: BlockHitResult,
    ): ItemInteractionResult? {
        val card = stack.item as? WirelessCardItem ?: return null
        if (level.isClientSide) return ItemInteractionResult.SUCCESS
        val serverPlayer = player as? ServerPlayer ?: return ItemInteractionResult.FAIL
        if (!NetworkAuthorization.permits(player, level, position, NetworkPermission.CONFIGURE)) {
            NetworkAuthorization.deny(player)
            return ItemInteractionResult.FAIL
        }
        // A reference describes exactly one card, so a stack of several is refused.
        if (stack.count != 1) return failure(player, "stale")
        val serverLevel = level as ServerLevel
        if (!player.mayInteract(level, position) || !player.mayBuild() || !player.canInteractWithBlock(position, 1.0)) return ItemInteractionResult.FAIL
        // The upper half of a server block resolves to the entity in the lower half.
        val blockEntity = serverLevel.getBlockEntity(
            if (state.block is ServerBlock && !ServerBlock.lower(state)) position.below() else position
        )
        val data = CoreStorageData.get(level.server)
        if (!data.available()) return failure(player, "unavailable")
        val codec = ItemResourceCodec(player.registryAccess())
        val reference = WirelessReference.read(stack)
        val existing = reference?.let { data.wireless.find(it.id) }
        // A referenced card is accepted only if its record exists with the same generation, is not
        // fitted anywhere, has the same item id, and the stack exactly matches one rebuilt from
        // the record. For example, once the record's generation moves on, an older copy of the
        // card is refused.
        if (reference != null && (existing?.generation != reference.generation ||
                existing.node != null || existing.item.id != codec.key(stack).id ||
                !ItemStack.matches(stack, WirelessReference.stack(existing, codec)))) return failure(player, "stale")
        // A card without a reference must be a plain item with no components.
        if (reference == null && codec.key(stack).components.isNotEmpty()) return failure(player, "stale")
        if (blockEntity is ServerBlockEntity || blockEntity is NetworkControllerBlockEntity) {
            val topology = serverLevel.getData(NexusAttachments.topology)
            // Both accepted entity types are cast to NexusNodeBlockEntity so the network can be
            // found at their position.
            val component = topology.networkAt((blockEntity as NexusNodeBlockEntity).blockPos) ?: return failure(player, "controller_required")
            val id = component.id ?: return failure(player, "controller_required")
            val identity = data.identities.find(id)
            if (identity == null || !identity.active) return failure(player, "controller_required")
            val fabric = level.server.overworld().getData(NexusAttachments.networkFabric)
            // Pairing needs at least one server on the network whose record gives a non-null
            // wireless range.
            if (fabric.networkServers(identity.id).none { it.record()?.let(WirelessHardware::range) != null }) return failure(player, "link_required")
            // The dimension is the part of the location before the first '|', or the whole string
            // if there is none.
            val dimension = identity.location.value.substringBefore('|')
            PlayerBoundaryParticipant.transfer(
                player,
                { player.containerMenu.carried },
                {
                    // A new card gets a fresh record with the card's range. An existing record is
                    // rebound instead, so pairing again keeps the same record.
                    val record = if (existing == null) data.wireless.pair(codec.key(stack), card.range, identity.id, dimension)
                    else existing.also { data.wireless.rebind(it, identity.id, dimension) }
                    player.setItemInHand(hand, WirelessReference.stack(record, codec))
                },
            )
            player.displayClientMessage(Component.translatable("gui.nexus_storage.wireless.paired", NetworkNames.display(identity)), true)
            return ItemInteractionResult.SUCCESS
        }
        // A card can be fitted only by clicking the face that matches the block's port.
        if (!supports(state) || hit.direction != NexusConnections.port(state)) return failure(player, "socket_required")
        // A click on any cell of a structure is resolved to the root position.
        val root = (state.block as? SocketStructure)?.root(position, state) ?: position
        val node = serverLevel.getBlockEntity(root) as? NexusNodeBlockEntity ?: return failure(player, "unavailable")
        if (existing == null) return failure(player, "pair_first")
        // The player must also be allowed to configure the network at the card's anchor, not only
        // the clicked block.
        if (!NetworkAuthorization.permits(serverLevel, existing.anchor, player.uuid, NetworkPermission.CONFIGURE)) {
            NetworkAuthorization.deny(player)
            return ItemInteractionResult.FAIL
        }
        // A socket holds at most one card.
        if (data.wireless.occupied(node.connectorId, CoreLocation.at(serverLevel, root))) return failure(player, "occupied")
        PlayerBoundaryParticipant.transfer(
            player,
            { player.containerMenu.carried },
            {
                data.wireless.install(existing, node.connectorId, CoreLocation.at(serverLevel, root))
                player.setItemInHand(hand, ItemStack.EMPTY)
            },
        )
        // This runs after the record is fitted, so the WIRELESS property and topology reflect the
        // new card.
        synchronize(node)
        return ItemInteractionResult.SUCCESS
    }

    /**
     * Takes a card out on a shift-click with an empty main hand on the link face. Panels without a
     * port use the side opposite their horizontal facing. Returns null, leaving other handling
     * free, when the click does not match or no card is fitted.
     */
    fun remove(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult? {
        val linkSide = NexusConnections.port(state)
            ?: if (state.block is MonitorPanelBlock || state.block is InformationPanelBlock)
                state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite else null
        if (!player.isShiftKeyDown || !player.mainHandItem.isEmpty || !supports(state) ||
            hit.direction != linkSide) return null
        if (level.isClientSide) return InteractionResult.SUCCESS
        val serverPlayer = player as? ServerPlayer ?: return InteractionResult.FAIL
        if (!NetworkAuthorization.permits(player, level, position, NetworkPermission.CONFIGURE)) {
            NetworkAuthorization.deny(player)
            return InteractionResult.FAIL
        }
        if (!player.mayInteract(level, position) || !player.mayBuild() || !player.canInteractWithBlock(position, 1.0)) return InteractionResult.FAIL
        val root = (state.block as? SocketStructure)?.root(position, state) ?: position
        val node = level.getBlockEntity(root) as? NexusNodeBlockEntity ?: return null
        val record = installed(node) ?: return null
        val data = CoreStorageData.get(serverPlayer.server)
        PlayerBoundaryParticipant.transfer(
            serverPlayer,
            { serverPlayer.containerMenu.carried },
            {
                // The record is detached and the card goes into the main hand, which was checked
                // empty above.
                data.wireless.detach(record)
                player.setItemInHand(InteractionHand.MAIN_HAND, WirelessReference.stack(record, ItemResourceCodec(player.registryAccess())))
            },
        )
        synchronize(node)
        return InteractionResult.SUCCESS
    }

    /**
     * Called when a node goes away. It detaches the fitted card's record and drops the card as an
     * item at the node. It does nothing for non-root structure cells, for entities already marked
     * removed, or while storage is unavailable.
     */
    fun removed(node: NexusNodeBlockEntity) {
        val level = node.level as? ServerLevel ?: return
        if (node.isRemoved || !supports(node.blockState)) return
        if (node.blockState.block is SocketStructure && node is StructurePartBlockEntity) return
        val data = CoreStorageData.get(level.server)
        if (!data.available()) return
        val record = data.wireless.installed(node.connectorId, CoreLocation.at(level, node.blockPos)) ?: return
        data.wireless.detach(record)
        Block.popResource(level, node.blockPos, WirelessReference.stack(record, ItemResourceCodec(level.registryAccess())))
    }

    /**
     * Shows the translated wireless message for the given key suffix on the action bar, then
     * returns FAIL.
     */
    private fun failure(player: Player, key: String): ItemInteractionResult {
        player.displayClientMessage(Component.translatable("gui.nexus_storage.wireless.$key"), true)
        return ItemInteractionResult.FAIL
    }
}
