/*
 * Renders a 16 by 16 resource picture with an amount label in its bottom-right corner. draw takes
 * its picture from a supplied sprite with a packed ARGB tint, an item stack, or a fluid's still
 * texture tinted by the fluid, then calls amount. amount shortens the label step by step until it
 * fits 16 px, and draws it scaled over a dark rounded backdrop. Callers that draw their own
 * picture call amount alone.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.infrastructure.network.ResourceVisualReadout
import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme

import kotlin.math.max
import kotlin.math.min

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite
import net.minecraft.world.inventory.InventoryMenu
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions
import net.neoforged.neoforge.fluids.FluidStack

internal object NexusResourceIcon {
    /**
     * trailingZero removes a ".0" right before a unit suffix, turning "1.0k" into "1k".
     * fractionalSuffix removes any fraction before a suffix and is applied only when a label is
     * still too wide.
     */
    private val trailingZero = Regex("\\.0([kMGTPE])")
    private val fractionalSuffix = Regex("\\.[0-9]+([kMGTPE])")

    fun draw(
        graphics: GuiGraphics,
        item: ItemStack,
        fluid: FluidStack,
        x: Int,
        y: Int,
        amount: String,
        visual: ResourceVisualReadout? = null,
    ) {
        val client = Minecraft.getInstance()
        // Pending batched drawing is flushed before the two sprite paths blit directly; the item
        // path skips this.
        if (visual != null || !fluid.isEmpty) graphics.flush()
        if (visual != null) {
            val sprite = client.getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(visual.sprite)
            val tint = visual.color
            // The tint is unpacked as ARGB, with red in bits 16-23, green in 8-15 and blue in 0-7.
            // Alpha uses an unsigned shift so it stays 0..255; 0xFF808080 gives half-strength grey
            // at full opacity.
            graphics.blit(
                x,
                y,
                0,
                16,
                16,
                sprite,
                (tint shr 16 and 0xff) / 255f,
                (tint shr 8 and 0xff) / 255f,
                (tint and 0xff) / 255f,
                (tint ushr 24) / 255f,
            )
        } else if (fluid.isEmpty) {
            graphics.renderItem(item, x, y)
            // The empty text replaces the stack's own count, since amount draws the label.
            graphics.renderItemDecorations(NexusFonts.font, item, x, y, "")
        } else {
            val extension = IClientFluidTypeExtensions.of(fluid.fluid)
            // A fluid with no still texture falls back to the missing-texture sprite.
            val texture = extension.getStillTexture(fluid) ?: MissingTextureAtlasSprite.getLocation()
            val sprite = client.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texture)
            val tint = extension.getTintColor(fluid)
            graphics.blit(
                x,
                y,
                0,
                16,
                16,
                sprite,
                (tint shr 16 and 0xff) / 255f,
                (tint shr 8 and 0xff) / 255f,
                (tint and 0xff) / 255f,
                (tint ushr 24) / 255f,
            )
        }
        amount(graphics, x, y, amount)
    }

    fun amount(graphics: GuiGraphics, x: Int, y: Int, amount: String) {
        val minecraftFont = TerminalPreferences.font.get() == NexusFonts.Choice.MINECRAFT
        // Strings that parse as a Long are formatted by DisplayAmounts.decimal; any other text is
        // shown as given.
        var label = amount.toLongOrNull()?.let(DisplayAmounts::decimal) ?: amount
        label = label.replace(trailingZero, "$1")
        val minimum = if (minecraftFont) 0.75f else 0.65f
        // If the label is wider than 16 px even at the minimum scale, the fraction before the
        // suffix is dropped, so "12.5k" becomes "12k".
        if (NexusFonts.font.width(label) * minimum > 16f) label = label.replace(fractionalSuffix, "$1")
        // The scale is the font's preferred size or whatever fits 16 px, whichever is smaller,
        // floored at the minimum. For example, with the non-Minecraft font a 32 px label gives
        // min(0.75, 0.5) = 0.5, which is raised to 0.65. max(1, …) avoids dividing by zero on an
        // empty label.
        val scale = min(if (minecraftFont) 1f else 0.75f, 16f / max(1, NexusFonts.font.width(label))).coerceAtLeast(minimum)
        if (NexusFonts.font.width(label) * scale > 16f) {
            // A label that still overflows is cut to the width available at this scale, minus room
            // for the ellipsis and never below zero, and then gets "…".
            label = NexusFonts.font.plainSubstrByWidth(label, ((16 / scale).toInt() - NexusFonts.font.width("…")).coerceAtLeast(0)) + "…"
        }
        graphics.pose().pushPose()
        // The origin moves to the bottom-right corner at depth 200, so the negative offsets below
        // right- and bottom-align the text and backdrop.
        graphics.pose().translate((x + 16).toFloat(), (y + 16).toFloat(), 200f)
        graphics.pose().scale(scale, scale, 1f)
        if (label.isNotEmpty()) {
            NexusCanvas.rounded(graphics, -NexusFonts.font.width(label) - 1f, -NexusFonts.font.lineHeight.toFloat(), NexusFonts.font.width(label) + 2f, NexusFonts.font.lineHeight.toFloat(), 1f, 0xc0090c0f.toInt())
        }
        graphics.drawString(
            NexusFonts.font,
            label,
            -NexusFonts.font.width(label),
            -NexusFonts.font.lineHeight,
            NexusTheme.Text.primary,
            false,
        )
        graphics.pose().popPose()
    }
}
