/*
 * Renders machine block items by drawing a preview block entity through the block entity
 * dispatcher.
 */
package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.PoseStack
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.core.BlockPos
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack

class IndustrialItemRenderer : BlockEntityWithoutLevelRenderer(Minecraft.getInstance().blockEntityRenderDispatcher, Minecraft.getInstance().entityModels) {
    /**
     * Holds one preview per machine id, created on first use and reused afterwards. Entries are
     * never removed.
     */
    private val previews = LinkedHashMap<String, IndustrialMachineBlockEntity>()
    override fun renderByItem(stack: ItemStack, context: ItemDisplayContext, poses: PoseStack, buffers: MultiBufferSource, light: Int, overlay: Int) {
        // Items whose block is not an IndustrialMachineBlock draw nothing.
        val machine = ((stack.item as? BlockItem)?.block as? IndustrialMachineBlock)?.machine ?: return
        val preview = previews.getOrPut(machine.id) { IndustrialMachineBlockEntity(BlockPos.ZERO, (stack.item as BlockItem).block.defaultBlockState()) }
        // The stack is not passed on, so the preview always shows the block's default state.
        Minecraft.getInstance().blockEntityRenderDispatcher.renderItem(preview, poses, buffers, light, overlay)
    }
}
