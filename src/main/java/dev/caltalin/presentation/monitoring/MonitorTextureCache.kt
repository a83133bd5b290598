/*
 * Renders a dashboard into an off-screen framebuffer once for each distinct frame, history values
 * and layout, and returns a registered texture id for it. On a miss, texture frees the least
 * recently used picture when sixteen are held. It then draws into a new TextureTarget under a
 * temporary orthographic projection and registers the target's color texture under a name from
 * ReusableTextureNames. The texture manager, the framebuffer and the name pool each hold part of a
 * picture, so release frees all three, and close releases every picture.
 */
package dev.caltalin.presentation.monitoring

import com.mojang.blaze3d.pipeline.TextureTarget
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.ByteBufferBuilder
import com.mojang.blaze3d.vertex.VertexSorting
import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.presentation.texture.ReusableTextureNames
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.texture.AbstractTexture
import net.minecraft.resources.ResourceLocation
import org.joml.Matrix4f

/** Dashboard pictures drawn off-screen (bottom-up, as a framebuffer), one texture per content, the least recent freed first. */
class MonitorTextureCache : AutoCloseable {
    /**
     * Keeps the registered id together with its framebuffer so release can free both.
     */
    private class Picture(val id: ResourceLocation, val target: TextureTarget)

    /**
     * Takes the target's color texture id as its own, so the texture manager binds the
     * framebuffer's pixels by the registered name.
     */
    private class TargetTexture(target: TextureTarget) : AbstractTexture() {
        init { id = target.colorTextureId }
    }

    private val names = ReusableTextureNames("monitor", CAPACITY)
    /**
     * The third argument true orders iteration by access, so keys.first() is the entry least
     * recently read or written.
     */
    private val pictures = LinkedHashMap<List<Any>, Picture>(16, 0.75f, true)

    fun texture(frame: MonitorFrame, history: MetricHistory, layout: MonitorLayout): ResourceLocation {
        // List equality compares the frame, the history values and the layout element by element,
        // so an equal snapshot reuses the same texture.
        val key = listOf(frame, history.values(), layout)
        pictures[key]?.let { return it.id }
        // Freeing before creating keeps at most CAPACITY pictures; with 16 held, the 17th distinct
        // key frees the oldest one first.
        if (pictures.size == CAPACITY) release(pictures.keys.first())
        val minecraft = Minecraft.getInstance()
        val target = TextureTarget(layout.width * ModularDashboard.CELL, layout.height * ModularDashboard.CELL, false, false)
        ByteBufferBuilder(256).use { bytes ->
            val graphics = GuiGraphics(minecraft, MultiBufferSource.immediate(bytes))
            // Saved here so the on-screen projection and sorting can be put back after the
            // off-screen draw.
            val projection = RenderSystem.getProjectionMatrix()
            val sorting = RenderSystem.getVertexSorting()
            // The y axis runs from 0 at the top to the height at the bottom, with near 1000 and
            // far 21000; the -11000 translation below puts z 0 in the middle of that depth range.
            RenderSystem.setProjectionMatrix(Matrix4f().setOrtho(0f, (layout.width * ModularDashboard.CELL).toFloat(), (layout.height * ModularDashboard.CELL).toFloat(), 0f, 1000f, 21000f), VertexSorting.ORTHOGRAPHIC_Z)
            RenderSystem.getModelViewStack().pushMatrix().translation(0f, 0f, -11000f)
            RenderSystem.applyModelViewMatrix()
            target.bindWrite(true)
            ModularDashboard.draw(graphics, minecraft.font, frame, history, layout)
            // Submits the buffered vertices while the off-screen target is still bound, so they
            // land in it rather than in the main target.
            graphics.flush()
            target.unbindWrite()
            // Restores the main target, then undoes the matrix changes in the reverse order of
            // their setup.
            minecraft.mainRenderTarget.bindWrite(true)
            RenderSystem.getModelViewStack().popMatrix()
            RenderSystem.applyModelViewMatrix()
            RenderSystem.setProjectionMatrix(projection, sorting)
        }
        val id = names.acquire()
        minecraft.textureManager.register(id, TargetTexture(target))
        pictures[key] = Picture(id, target)
        return id
    }

    private fun release(key: List<Any>) {
        val picture = pictures.remove(key) ?: return
        Minecraft.getInstance().textureManager.release(picture.id)
        picture.target.destroyBuffers()
        names.release(picture.id)
    }

    /**
     * The keys are copied first because release removes entries from the map while the loop runs.
     */
    override fun close() = pictures.keys.toList().forEach(::release)

    private companion object {
        const val CAPACITY = 16
    }
}
