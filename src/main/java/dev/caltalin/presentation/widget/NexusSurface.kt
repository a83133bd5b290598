package dev.caltalin.presentation.widget

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation

/**
 * Shared machined-aluminum sample. The 64px bitmap is placed at natural size
 * and only drawn on regions at least 32px in each dimension.
 */
internal object NexusSurface {
    private val texture = ResourceLocation.fromNamespaceAndPath("nexus_storage", "textures/gui/anodized.png")

    fun draw(graphics: GuiGraphics, x: Int, y: Int, width: Int, height: Int) {
        if (width < 32 || height < 32) return
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        try {
            graphics.blit(texture, x, y, 0f, 0f, width, height, 64, 64)
        } finally {
            RenderSystem.disableBlend()
        }
        // Top highlight and bottom shade edges.
        graphics.fill(x, y, x + width, y + 1, 0x188CA3AC)
        graphics.fill(x, y + height - 1, x + width, y + height, 0x24000000)
    }
}
