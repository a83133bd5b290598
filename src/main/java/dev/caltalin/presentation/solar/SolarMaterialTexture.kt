/*
 * Loads an image from resources and uploads it with up to three mipmap levels. The upload runs
 * directly on the render thread, or otherwise as a recorded render call. setFilter always keeps
 * mipmapping on.
 */
package dev.caltalin.presentation.solar

import com.mojang.blaze3d.platform.NativeImage
import com.mojang.blaze3d.platform.TextureUtil
import com.mojang.blaze3d.systems.RenderSystem

import net.minecraft.client.renderer.texture.AbstractTexture
import net.minecraft.client.renderer.texture.MipmapGenerator
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager

internal class SolarMaterialTexture(private val location: ResourceLocation) : AbstractTexture() {
    override fun load(resources: ResourceManager) {
        val source = resources.getResourceOrThrow(location).open().use(NativeImage::read)
        // Levels are capped by how often both sides halve evenly, e.g. 48x16 gives 3 and 12x8
        // gives 2; an odd side gives 0, so no mipmaps.
        val levels = minOf(
            3,
            minOf(Integer.numberOfTrailingZeros(source.width), Integer.numberOfTrailingZeros(source.height)),
        )
        val chain = MipmapGenerator.generateMipLevels(arrayOf(source), levels)
        val upload = {
            try {
                TextureUtil.prepareImage(id, levels, source.width, source.height)
                chain.forEachIndexed { level, image ->
                    image.upload(level, 0, 0, 0, 0, image.width, image.height, false, true, levels > 0, false)
                }
            } finally {
                // Closed here even on failure, because upload is told not to auto-close; when
                // deferred, the images stay open until the recorded call runs.
                chain.forEach(NativeImage::close)
            }
        }

        if (RenderSystem.isOnRenderThreadOrInit()) {
            upload()
        } else {
            RenderSystem.recordRenderCall(upload)
        }
    }

    override fun setFilter(blur: Boolean, mipmap: Boolean) {
        // Mipmap filtering is forced regardless of the caller's flag.
        super.setFilter(blur, true)
    }
}
