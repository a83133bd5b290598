/*
 * Draws a monitor wall's image as one full-bright textured quad from the wall's root block, and
 * gives a render box that spans every cell of the wall. The renderer owns a texture cache fed from
 * the block entity's frame, history and visible layout, and closing the renderer closes that
 * cache.
 */
package dev.caltalin.presentation.monitoring

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.AABB

class MonitorPanelRenderer : BlockEntityRenderer<MonitorPanelBlockEntity>, AutoCloseable {
    private val textures = MonitorTextureCache()

    override fun close() = textures.close()

    override fun render(
        entity: MonitorPanelBlockEntity,
        partialTick: Float,
        poses: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
        overlay: Int,
    ) {
        // Only the root block draws, once for the whole wall, with a quad spanning the wall's
        // width and height.
        if (entity.wall.root != entity.blockPos) return
        val texture = textures.texture(entity.frame, entity.history, entity.visibleLayout())

        poses.pushPose()
        poses.translate(0.5, 0.0, 0.5)
        // Rotates about the block's vertical centre line so that the quad follows the block's
        // horizontal facing.
        poses.mulPose(Axis.YP.rotationDegrees(180f - entity.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot()))
        poses.translate(-0.5, 0.0, -0.5)
        val vertices = buffers.getBuffer(RenderType.entitySolid(texture))
        // Corners are inset 1/32 from the wall's edges, and u is 0 at the high-x corners and 1 at
        // the low-x ones.
        for ((x, y, u, v) in arrayOf(
            floatArrayOf(entity.wall.width - 1 / 32f, entity.wall.height - 1 / 32f, 0f, 1f),
            floatArrayOf(entity.wall.width - 1 / 32f, 1 / 32f, 0f, 0f),
            floatArrayOf(1 / 32f, 1 / 32f, 1f, 0f),
            floatArrayOf(1 / 32f, entity.wall.height - 1 / 32f, 1f, 1f),
        )) {
            // 0xF000F0 is packed maximum block and sky light, so world lighting does not dim the
            // screen.
            vertices.addVertex(poses.last(), x, y, 17 / 32f).setColor(-1).setUv(u, v)
                .setOverlay(overlay).setLight(0xF000F0).setNormal(poses.last(), 0f, 0f, -1f)
        }
        poses.popPose()
    }

    override fun getRenderBoundingBox(entity: MonitorPanelBlockEntity): AABB {
        val cells = entity.wall.cells(entity.blockState)
        // Both bounds start at the first cell, so the list of cells must not be empty, or first()
        // throws.
        val minimum = cells.first()
        val maximum = cells.first { it == minimum }
        var minX = minimum.x; var maxX = maximum.x
        var minY = minimum.y; var maxY = maximum.y
        var minZ = minimum.z; var maxZ = maximum.z
        for (cell in cells) {
            if (minX > cell.x) minX = cell.x
            if (maxX < cell.x) maxX = cell.x
            if (minY > cell.y) minY = cell.y
            if (maxY < cell.y) maxY = cell.y
            if (minZ > cell.z) minZ = cell.z
            if (maxZ < cell.z) maxZ = cell.z
        }
        // Adding 1 to each maximum covers the whole block of the far cell.
        return AABB(minX.toDouble(), minY.toDouble(), minZ.toDouble(), maxX + 1.0, maxY + 1.0, maxZ + 1.0)
    }
}
