/*
 * Draws a multi-block information panel as one flat textured quad, anchored at the wall's root
 * block and stretched over the whole wall, with render bounds that cover every wall cell. A
 * texture cache supplies the texture for each entity, reports its statistics, and is released when
 * the renderer closes.
 */
package dev.caltalin.presentation.signage

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.AABB

class InformationPanelRenderer : BlockEntityRenderer<InformationPanelBlockEntity>, AutoCloseable {
    private val textures = InformationPanelTextures()

    fun statistics(): Map<String, Long> = textures.statistics()

    override fun close() = textures.close()

    override fun render(
        entity: InformationPanelBlockEntity,
        partialTick: Float,
        poses: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
        overlay: Int,
    ) {
        // Only the wall's root block draws the panel spanning the whole wall.
        if (entity.wall.root != entity.blockPos) return
        val texture = textures.texture(entity)
        poses.pushPose()
        // Translating to the block centre before rotating and back afterwards makes the facing
        // rotation pivot on the block's middle, so the quad stays inside the block footprint.
        poses.translate(0.5, 0.0, 0.5)
        poses.mulPose(Axis.YP.rotationDegrees(180f - entity.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot()))
        poses.translate(-0.5, 0.0, -0.5)
        val vertices = buffers.getBuffer(RenderType.entitySolid(texture))
        // The far corners become width or height minus 1/32, so for a 3-wide, 2-tall wall the quad
        // spans x 1/32 to 95/32 and y 1/32 to 63/32, at depth 17/32; light 0xF000F0 draws it at
        // full brightness.
        corners.forEach { point ->
            vertices.addVertex(
                poses.last(),
                if (point[0] > 0.5f) entity.wall.width - 1f / 32f else point[0],
                if (point[1] > 0.5f) entity.wall.height - 1f / 32f else point[1],
                17f / 32f,
            )
                .setColor(0xFFFFFFFF.toInt())
                .setUv(point[2], point[3])
                .setOverlay(overlay)
                .setLight(0xF000F0)
                .setNormal(poses.last(), 0f, 0f, -1f)
        }
        poses.popPose()
    }

    override fun getRenderBoundingBox(entity: InformationPanelBlockEntity): AABB {
        val wall = entity.wall
        // The box runs from the lowest cell to one past the highest cell on each axis, so culling
        // keeps the panel visible wherever it extends beyond the root block.
        val cells = wall.cells(entity.blockState)
        return AABB(
            cells.minOf { it.x }.toDouble(),
            cells.minOf { it.y }.toDouble(),
            cells.minOf { it.z }.toDouble(),
            cells.maxOf { it.x } + 1.0,
            cells.maxOf { it.y } + 1.0,
            cells.maxOf { it.z } + 1.0,
        )
    }

    companion object {
        // Quad corners as x, y, u, v; coordinates above 0.5 stretch to the wall's far edge.
        private val corners = arrayOf(
            floatArrayOf(31f / 32f, 31f / 32f, 0f, 1f),
            floatArrayOf(31f / 32f, 1f / 32f, 0f, 0f),
            floatArrayOf(1f / 32f, 1f / 32f, 1f, 0f),
            floatArrayOf(1f / 32f, 31f / 32f, 1f, 1f),
        )
    }
}
