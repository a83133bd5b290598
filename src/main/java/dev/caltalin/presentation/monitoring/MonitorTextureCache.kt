/*
 * Caches dashboard images drawn into off-screen framebuffers and registered as textures, keyed by
 * frame, history values and layout. A hit returns the stored id. A miss evicts the least recently
 * used picture when full, draws into a new target, rebinds the main target, and registers the
 * target's colour buffer under a reused name. Release reverses these steps, and close releases
 * every picture.
 */
package dev.caltalin.presentation.monitoring

import com.mojang.blaze3d.pipeline.TextureTarget
import com.mojang.blaze3d.vertex.ByteBufferBuilder
import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.presentation.texture.ReusableTextureNames
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.texture.AbstractTexture
import net.minecraft.resources.ResourceLocation

/** Dashboard pictures drawn off-screen (bottom-up, as a framebuffer), one texture per content, the least recent freed first. */
class MonitorTextureCache : AutoCloseable {
    private class Picture(val id: ResourceLocation, val target: TextureTarget)

    private class TargetTexture(target: TextureTarget) : AbstractTexture() {
        /**
         * The texture adopts the framebuffer's colour texture id instead of allocating its own, so
         * the target must stay alive while registered.
         */
        init { id = target.colorTextureId }
    }

    private val names = ReusableTextureNames("monitor", CAPACITY)
    /**
     * Access order (the true argument) keeps the least recently used key first; a hit in texture
     * moves its key to the end.
     */
    private val pictures = LinkedHashMap<List<Any>, Picture>(16, 0.75f, true)

    fun texture(frame: MonitorFrame, history: MetricHistory, layout: MonitorLayout): ResourceLocation {
        // The history values are part of the key, so any new reading creates a new picture rather
        // than updating the old one.
        val key = listOf(frame, history.values(), layout)
        pictures[key]?.let { return it.id }
        // Once 16 pictures exist, the oldest is released before a new target is made.
        if (pictures.size == CAPACITY) release(pictures.keys.first())
        val minecraft = Minecraft.getInstance()
        // Pixel size is layout cells times CELL, so a 3 by 2 layout gives a target 3 CELL wide and
        // 2 CELL high.
        val target = TextureTarget(layout.width * ModularDashboard.CELL, layout.height * ModularDashboard.CELL, false, false)
        ByteBufferBuilder(256).use { bytes ->
            val graphics = GuiGraphics(minecraft, MultiBufferSource.immediate(bytes))
            target.bindWrite(true)
            ModularDashboard.draw(graphics, minecraft.font, frame, history, layout)
            // Flushing before unbinding lands the buffered geometry in this target rather than the
            // next bound one.
            graphics.flush()
            target.unbindWrite()
            // Rebinding the main target keeps later frame drawing out of this picture.
            minecraft.mainRenderTarget.bindWrite(true)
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
     * Keys are copied first because release removes entries from the map.
     */
    override fun close() = pictures.keys.toList().forEach(::release)

    private companion object {
        const val CAPACITY = 16
    }
}
