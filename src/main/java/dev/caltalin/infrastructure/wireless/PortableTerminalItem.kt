/*
 * Pairs a handheld terminal with a storage network node and later opens that node's terminal menu
 * from anywhere. Using it on a server or network controller block runs permission, reach,
 * network-identity and wireless-hardware checks on the server side, then stores the pairing in the
 * stack through PortableTerminalKey. Using it in the air reads that key back and opens a
 * NexusTerminalMenu at the paired node's position. The tooltip shows whether the stack is paired
 * and to what.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.infrastructure.block.NetworkControllerBlock
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.ServerBlock
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.network.NetworkNames
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.context.UseOnContext
import net.minecraft.world.level.Level
import java.util.UUID

/**
 * Portable terminal that is bound to a Server by using it on a Server or network controller.
 *
 * The binding is kept in the item stack.
 */
class PortableTerminalItem(properties: Properties) : Item(properties) {

    /**
     * Delegating here runs the pairing logic before the clicked block's own interaction, so the
     * terminal pairs instead of the block opening its own interface.
     */
    override fun onItemUseFirst(stack: ItemStack, context: UseOnContext) = useOn(context)

    override fun useOn(context: UseOnContext): InteractionResult {
        val actor = context.player ?: return InteractionResult.PASS
        val clicked = context.level.getBlockState(context.clickedPos)
        if (clicked.block !is ServerBlock && clicked.block !is NetworkControllerBlock) {
            return InteractionResult.PASS
        }
        // The client reports success without checking anything so the use animation plays, while
        // the server makes the real decision.
        if (context.level.isClientSide) return InteractionResult.SUCCESS
        if (!NetworkAuthorization.permits(actor, context.level, context.clickedPos)) {
            NetworkAuthorization.deny(actor)
            return InteractionResult.FAIL
        }
        if (!actor.mayInteract(context.level, context.clickedPos) ||
            !actor.canInteractWithBlock(context.clickedPos, 1.0)
        ) {
            return InteractionResult.FAIL
        }
        // Upper server halves bind to the anchor of the lower half.
        val anchorPosition = when {
            // When lower() is false the clicked block is the upper half of a server, so the
            // pairing moves one block down to where the block entity lives.
            clicked.block is ServerBlock && !ServerBlock.lower(clicked) -> context.clickedPos.below()
            else -> context.clickedPos
        }
        val server = context.level.getBlockEntity(
            anchorPosition,
        ) as? NexusNodeBlockEntity ?: return InteractionResult.FAIL
        val level = context.level as ServerLevel
        val network = level.getData(NexusAttachments.topology)
            .networkAt(anchorPosition)
        // The identity is null when no network covers the anchor or when the stored data has no
        // entry for that network id; both cases show the controller-required message.
        val identity = network?.id?.let { networkId ->
            CoreStorageData.get(level.server).identities.find(networkId)
        }
        if (identity == null) {
            actor.displayClientMessage(
                Component.translatable("gui.nexus_storage.wireless.controller_required"),
                true,
            )
            return InteractionResult.FAIL
        }
        // Pairing needs at least one server on the network whose record yields a wireless range.
        // The lookup always uses the overworld's fabric data, whatever dimension the click
        // happened in.
        val linked = level.server.overworld().getData(NexusAttachments.networkFabric).networkServers(identity.id)
            .any { candidate -> candidate.record()?.let(WirelessHardware::range) != null }
        if (!linked) {
            actor.displayClientMessage(portable("link_required"), true)
            return InteractionResult.FAIL
        }

        val stack = context.itemInHand
        PortableTerminalKey.bind(stack, server)
        actor.displayClientMessage(
            portable("paired", NetworkNames.display(identity)),
            true,
        )
        return InteractionResult.SUCCESS
    }

    override fun use(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.getItemInHand(hand)
        if (level.isClientSide) return InteractionResultHolder.success(stack)
        if (player !is ServerPlayer) return InteractionResultHolder.fail(stack)
        // Slot 40 is the player inventory's offhand slot; for the main hand the selected hotbar
        // slot is used.
        val inventorySlot = if (hand == InteractionHand.OFF_HAND) 40 else player.inventory.selected
        val key = PortableTerminalKey.read(stack, inventorySlot)
        // A missing key asks the player to pair first, while a key that fails valid() reports the
        // network as offline.
        if (key == null || !key.valid(player)) {
            player.displayClientMessage(
                portable(if (key == null) "pair_first" else "offline"),
                true,
            )
            return InteractionResultHolder.fail(stack)
        }
        val origin = key.server(player) ?: return InteractionResultHolder.fail(stack)
        // Each opening gets a fresh session id, which is passed both to the server-side menu and
        // to the client buffer.
        val session = UUID.randomUUID()
        player.openMenu(SimpleMenuProvider({ id, inventory, _ ->
            NexusTerminalMenu(id, inventory, origin.blockPos, session, portable = key)
        }, stack.hoverName)) { buffer ->
            buffer.writeBlockPos(origin.blockPos)
            buffer.writeUUID(session)
            buffer.writeBoolean(false)
            buffer.writeBoolean(true)
            key.write(buffer)
        }
        return InteractionResultHolder.success(stack)
    }

    override fun appendHoverText(
        stack: ItemStack,
        context: TooltipContext,
        tooltip: MutableList<Component>,
        flag: TooltipFlag,
    ) {
        // The tooltip has no inventory slot to work from, so a fixed slot of 0 is passed.
        val key = PortableTerminalKey.read(stack, 0)
        tooltip += portable(if (key == null) "pair_first" else "open_hint")
        key?.let {
            tooltip += Component.translatable(
                "gui.nexus_storage.wireless.paired_to",
                it.anchor.toString().take(8),
                it.dimension,
            )
        }
    }

    /**
     * This prefixes every key with the portable-terminal translation namespace, so for example
     * "offline" becomes gui.nexus_storage.portable.offline.
     */
    private fun portable(key: String, vararg arguments: Any?): MutableComponent =
        Component.translatable("gui.nexus_storage.portable.$key", *arguments)
}
