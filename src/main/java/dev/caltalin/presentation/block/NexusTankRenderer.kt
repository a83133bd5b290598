/*
 * Draws the stored resource of a tank as a translucent box inside the block. Fluid tanks take the
 * still texture and tint of the decoded fluid. Other tanks, or a fluid that yields no stack, use
 * the sprite and colour from ResourceVisualReadout. Nothing is drawn when the tank is empty, has
 * no level, or no texture is found. The box spans 0.25 to 0.75 in x and z and rises from 0.1875 by
 * a height proportional to the stored amount.
 */
package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.PoseStack
import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.infrastructure.network.ResourceVisualReadout
import dev.caltalin.infrastructure.tank.NexusTankBlockEntity
import dev.caltalin.infrastructure.tank.TankKind
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.core.HolderLookup
import net.minecraft.world.inventory.InventoryMenu
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions

internal class NexusTankRenderer : BlockEntityRenderer<NexusTankBlockEntity> {
    companion object {
        /**
         * Unit cube corners, scaled into the box as each vertex is emitted.
         */
        private val corners = arrayOf(
            floatArrayOf(0f, 0f, 0f), floatArrayOf(1f, 0f, 0f), floatArrayOf(1f, 1f, 0f), floatArrayOf(0f, 1f, 0f),
            floatArrayOf(0f, 0f, 1f), floatArrayOf(1f, 0f, 1f), floatArrayOf(1f, 1f, 1f), floatArrayOf(0f, 1f, 1f),
        )

        /**
         * Four corner indices per face, in the order top, bottom, -x, +x, -z, +z; normals follows
         * the same order.
         */
        private val faces = arrayOf(
            intArrayOf(3, 7, 6, 2),
            intArrayOf(0, 1, 5, 4),
            intArrayOf(0, 4, 7, 3),
            intArrayOf(1, 2, 6, 5),
            intArrayOf(0, 3, 2, 1),
            intArrayOf(4, 5, 6, 7),
        )

        private val normals = arrayOf(
            floatArrayOf(0f, 1f, 0f), floatArrayOf(0f, -1f, 0f), floatArrayOf(-1f, 0f, 0f),
            floatArrayOf(1f, 0f, 0f), floatArrayOf(0f, 0f, -1f), floatArrayOf(0f, 0f, 1f),
        )
    }

    @Suppress("UNUSED_PARAMETER")
    override fun render(
        tank: NexusTankBlockEntity,
        partialTick: Float,
        poses: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
        overlay: Int,
    ) {
        val stored = tank.stored ?: return
        val level = tank.level ?: return
        val stack = if (tank.kind == TankKind.FLUID) {
            FluidResourceCodec(level.registryAccess() as HolderLookup.Provider).stack(stored.key)
        } else null
        val visual = if (stack == null) ResourceVisualReadout.project(stored.key) else null
        val extension = stack?.let { IClientFluidTypeExtensions.of(it.fluid) }
        // extension is set whenever stack is, so the non-null assertions hold; a visual without a
        // sprite ends the render.
        val texture = stack?.let(extension!!::getStillTexture) ?: visual?.sprite ?: return
        val color = stack?.let(extension!!::getTintColor) ?: checkNotNull(visual).color
        val sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texture)
        val buffer = buffers.getBuffer(RenderType.entityTranslucent(InventoryMenu.BLOCK_ATLAS))
        // An amount of 5000 gives height 0.3125, so the top face sits at 0.5; an amount of 10000
        // puts it at 0.8125.
        val height = 0.625f * stored.amount / 10000L
        val pose = poses.last()
        val emittedLight = stack?.fluidType?.lightLevel ?: 0
        // Sky light in the upper 16 bits is kept. Block light becomes the larger of the incoming
        // value and the fluid's light level shifted into place, so a level 12 fluid raises 48 to
        // 192.
        val blendedLight = (light and 0xFFFF0000.toInt()) or maxOf(light and 0xFFFF, emittedLight shl 4)
        for (faceIndex in faces.indices) for (vertexIndex in faces[faceIndex].indices) {
            val point = corners[faces[faceIndex][vertexIndex]]
            val y = 0.1875f + point[1] * height
            // Top and bottom take texture coordinates from x and z. The x sides take u from z and
            // the z sides take u from x. Side v runs down from the box top, scaled by height, so
            // the texture is not stretched.
            val top = faceIndex < 2
            val u = point[if (faceIndex in 2..3) 2 else 0] * 0.5f
            val v = if (top) point[2] * 0.5f else (1f - point[1]) * height
            // Corners map into the 0.5-wide box, and the alpha taken from the colour is raised to
            // at least 180.
            buffer.addVertex(pose, 0.25f + point[0] * 0.5f, y, 0.25f + point[2] * 0.5f)
                .setColor((color shr 16) and 255, (color shr 8) and 255, color and 255, (color ushr 24).coerceAtLeast(180))
                .setUv(sprite.getU(u), sprite.getV(v))
                .setOverlay(overlay)
                .setLight(blendedLight)
                .setNormal(pose, normals[faceIndex][0], normals[faceIndex][1], normals[faceIndex][2])
        }
    }
}
