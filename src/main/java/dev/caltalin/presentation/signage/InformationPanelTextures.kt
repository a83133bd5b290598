/*
 * Draws each information panel's wall into its own off-screen framebuffer and returns the
 * registered texture id. It draws again only when the panel's content key changes. The key holds
 * the document, readings, exhibits, wall and current minute, so even unchanged content is redrawn
 * once a minute. A stale picture is released before the new draw, and the least recently used
 * picture is freed when thirty-two are held. The layout is computed from the resolved document at
 * the wall's pixel width. draws counts every real redraw, and statistics reports it with the live
 * texture count.
 */
package dev.caltalin.presentation.signage

import com.mojang.blaze3d.pipeline.TextureTarget
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.ByteBufferBuilder
import com.mojang.blaze3d.vertex.VertexSorting
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import dev.caltalin.presentation.texture.ReusableTextureNames
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.texture.AbstractTexture
import net.minecraft.resources.ResourceLocation
import org.joml.Matrix4f

/** Panel walls drawn off-screen by their rich text layout, one texture per wall, redrawn when its content or the minute changes. */
class InformationPanelTextures : AutoCloseable {
    /**
     * content is the key this picture was drawn from; each lookup compares it with a freshly built
     * key.
     */
    private class Picture(val id: ResourceLocation, val target: TextureTarget, var content: List<Any>)

    private class TargetTexture(target: TextureTarget) : AbstractTexture() {
        init { id = target.colorTextureId }
    }

    private val names = ReusableTextureNames("information_panel", CAPACITY)
    /**
     * Access-ordered, so the get in texture also marks a panel as recent, and keys.first() is the
     * panel looked up least recently.
     */
    private val pictures = LinkedHashMap<InformationPanelBlockEntity, Picture>(16, 0.75f, true)
    private var draws = 0L

    fun texture(entity: InformationPanelBlockEntity): ResourceLocation {
        // Whole minutes since the epoch: 125000 ms and 179999 ms both give 2, while 180000 gives 3
        // and so forces a redraw.
        val content = listOf(entity.document, entity.readings, entity.exhibits, entity.wall, System.currentTimeMillis() / 60_000L)
        val cached = pictures[entity]
        if (cached != null && cached.content == content) return cached.id
        // The old texture and framebuffer are freed before drawing, so a panel never holds two
        // pictures, and its slot no longer counts toward the capacity check below.
        if (cached != null) release(entity)
        if (pictures.size == CAPACITY) release(pictures.keys.first())
        val minecraft = Minecraft.getInstance()
        val width = entity.wall.width * RichPanelLayout.CELL
        val target = TextureTarget(width, entity.wall.height * RichPanelLayout.CELL, false, false)
        // The layout uses the same pixel width as the target it is drawn into.
        val layout = RichPanelLayout.layout(PanelExhibitDocument.resolve(entity.document, entity.exhibits), width, entity.readings)
        ByteBufferBuilder(256).use { bytes ->
            val graphics = GuiGraphics(minecraft, MultiBufferSource.immediate(bytes))
            val projection = RenderSystem.getProjectionMatrix()
            val sorting = RenderSystem.getVertexSorting()
            // Top-left origin with depth 1000 to 21000; the -11000 model-view translation below
            // centers GUI z values in that range.
            RenderSystem.setProjectionMatrix(Matrix4f().setOrtho(0f, width.toFloat(), (entity.wall.height * RichPanelLayout.CELL).toFloat(), 0f, 1000f, 21000f), VertexSorting.ORTHOGRAPHIC_Z)
            RenderSystem.getModelViewStack().pushMatrix().translation(0f, 0f, -11000f)
            RenderSystem.applyModelViewMatrix()
            target.bindWrite(true)
            RichPanelLayout.draw(graphics, layout)
            // Must run before unbindWrite, or the vertices would be drawn to whichever target is
            // bound next.
            graphics.flush()
            target.unbindWrite()
            minecraft.mainRenderTarget.bindWrite(true)
            RenderSystem.getModelViewStack().popMatrix()
            RenderSystem.applyModelViewMatrix()
            RenderSystem.setProjectionMatrix(projection, sorting)
        }
        // Only reached on a real draw, because cache hits return earlier.
        draws++
        val id = names.acquire()
        minecraft.textureManager.register(id, TargetTexture(target))
        pictures[entity] = Picture(id, target, content)
        return id
    }

    /**
     * Reports the live picture count and the total number of draws.
     */
    fun statistics(): Map<String, Long> = mapOf("textures" to pictures.size.toLong(), "draws" to draws)

    private fun release(entity: InformationPanelBlockEntity) {
        val picture = pictures.remove(entity) ?: return
        Minecraft.getInstance().textureManager.release(picture.id)
        picture.target.destroyBuffers()
        names.release(picture.id)
    }

    /**
     * Copies the keys because release removes each entry from the map being iterated.
     */
    override fun close() = pictures.keys.toList().forEach(::release)

    private companion object {
        const val CAPACITY = 32
    }
}
