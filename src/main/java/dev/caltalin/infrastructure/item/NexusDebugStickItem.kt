/*
 * Lets a creative player click any block of an industrial machine to start that machine's preview
 * animation, and reports each outcome as an action-bar message. onItemUseFirst sends the click to
 * useOn, so the stick acts before the clicked block's own use handling. On the client, useOn only
 * confirms that the block is a machine. On the server it checks the player, finds the machine's
 * root block entity, and asks it to preview. Every message and tooltip line is a translation key
 * under one shared prefix.
 */
package dev.caltalin.infrastructure.item

import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionResult
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.context.UseOnContext

class NexusDebugStickItem(properties: Properties) : Item(properties) {
    override fun onItemUseFirst(stack: ItemStack, context: UseOnContext): InteractionResult =
        useOn(context)

    override fun useOn(context: UseOnContext): InteractionResult {
        val player = context.player ?: return InteractionResult.PASS
        val level = context.level
        val state = level.getBlockState(context.clickedPos)
        val machine = state.block as? IndustrialMachineBlock ?: return InteractionResult.PASS
        // The client returns SUCCESS once the block is known to be a machine; every check and
        // effect below runs on the server only.
        if (level.isClientSide) return InteractionResult.SUCCESS
        // Any of these failures (another item in hand, not creative, no permission to modify the
        // position, out of reach with 1.0 extra tolerance) gives the same creative_only message.
        if (!context.itemInHand.`is`(this) ||
            !player.isCreative ||
            !player.mayInteract(level, context.clickedPos) ||
            !player.canInteractWithBlock(context.clickedPos, 1.0)
        ) {
            player.displayClientMessage(text("creative_only"), true)
            return InteractionResult.FAIL
        }

        // The clicked position may be any part of the machine; root() gives the position that
        // holds the block entity.
        val root = machine.root(context.clickedPos, state)
        val entity =
            if (level.hasChunkAt(root)) level.getBlockEntity(root) as? IndustrialMachineBlockEntity
            else null
        if (entity == null || !entity.structureComplete()) {
            player.displayClientMessage(text("incomplete"), true)
            return InteractionResult.FAIL
        }
        // A false result from previewAnimation is reported to the player as busy.
        if (!entity.previewAnimation()) {
            player.displayClientMessage(text("busy"), true)
            return InteractionResult.FAIL
        }
        player.displayClientMessage(text("started"), true)
        return InteractionResult.SUCCESS
    }

    override fun appendHoverText(
        stack: ItemStack,
        context: TooltipContext,
        tooltip: MutableList<Component>,
        flag: TooltipFlag
    ) {
        tooltip.add(text("hint"))
        tooltip.add(text("visual_only"))
    }

    /**
     * For example, "busy" becomes item.nexus_storage.debug_stick.busy.
     */
    private fun text(key: String) =
        Component.translatable("item.nexus_storage.debug_stick.$key")
}
