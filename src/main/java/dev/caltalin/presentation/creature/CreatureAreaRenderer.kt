/*
 * Draws a wireframe box around a creature device's area, but only while the block entity's
 * showArea flag is set. The render method shifts the world-space area so it is relative to the
 * block, because the pose is anchored there. It then passes the box to LevelRenderer's line-box
 * helper with a fixed translucent light-blue colour. shouldRenderOffScreen follows the same flag,
 * so the box keeps drawing when the block itself is out of view, and the view distance is raised
 * to 48 blocks.
 */
package dev.caltalin.presentation.creature

import com.mojang.blaze3d.vertex.PoseStack
import dev.caltalin.infrastructure.creature.CreatureDeviceBlockEntity
import net.minecraft.client.renderer.LevelRenderer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer

internal class CreatureAreaRenderer : BlockEntityRenderer<CreatureDeviceBlockEntity> {

    override fun render(
        entity: CreatureDeviceBlockEntity,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
        overlay: Int,
    ) {
        if (!entity.showArea) return
        val blockPos = entity.blockPos
        // The pose is relative to the block, so the world-space area is shifted by its position.
        val box = entity.area().move(
            -blockPos.x.toDouble(),
            -blockPos.y.toDouble(),
            -blockPos.z.toDouble(),
        )
        LevelRenderer.renderLineBox(
            pose, buffers.getBuffer(RenderType.lines()), box,
            0.10f, 0.85f, 1.0f, 0.85f,
        )
    }

    override fun shouldRenderOffScreen(entity: CreatureDeviceBlockEntity): Boolean = entity.showArea

    override fun getViewDistance(): Int = 48
}
