/*
 * Provides a font that, while the Nexus font preference is active, resolves the default and bold
 * faces to pregenerated raster font sets keyed by a density value. The companion's shared
 * `density` is recomputed from the render matrix for each draw and restored afterwards. `atScale`
 * and `inTarget` let callers wrap work with an extra scale factor or a pixels-per-unit override.
 * For scale-only matrices, draws also snap positions to the framebuffer pixel grid. Nested calls
 * depend on every wrapper restoring the previous shared value in its finally block.
 */
package dev.caltalin.presentation.theme

import dev.caltalin.presentation.terminal.TerminalPreferences

import kotlin.math.abs
import kotlin.math.round
import kotlin.math.sqrt

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.network.chat.Style
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.FormattedCharSequence

import org.joml.Matrix4f

/**
 * Font that, when the Nexus font is chosen, picks the pregenerated raster profile closest to the
 * current render scale and aligns text to the target pixel grid.
 */
class NexusFontRaster : Font({ requested ->
    val actual = when (requested) {
        // The bold face resolves through boldProfiles, which has the same keys as profiles, so
        // getValue finds any density that profile() returns.
        boldFace -> boldProfiles.getValue(density)
        Style.DEFAULT_FONT -> if (TerminalPreferences.font.get() == NexusFonts.Choice.NEXUS) {
            profiles.getValue(density)
        } else {
            requested
        }
        else -> requested
    }
    /**
     * The lambda reads density at lookup time, so a density changed around a draw selects a
     * different font set.
     */
    Minecraft.getInstance().font.getFontSet(actual)
}, false) {
    // Both drawInBatch overrides route through raster, so the base draw gets grid-aligned
    // coordinates and a density matched to the matrix.
    override fun drawInBatch(
        text: String,
        x: Float,
        y: Float,
        color: Int,
        shadow: Boolean,
        matrix: Matrix4f,
        buffers: MultiBufferSource,
        displayMode: DisplayMode,
        backgroundColor: Int,
        packedLightCoords: Int,
        orderedOutput: Boolean,
    ): Int = raster(matrix, x, y) { px, py ->
        super.drawInBatch(
            text,
            px,
            py,
            color,
            shadow,
            matrix,
            buffers,
            displayMode,
            backgroundColor,
            packedLightCoords,
            orderedOutput,
        )
    }

    override fun drawInBatch(
        text: FormattedCharSequence,
        x: Float,
        y: Float,
        color: Int,
        shadow: Boolean,
        matrix: Matrix4f,
        buffers: MultiBufferSource,
        displayMode: DisplayMode,
        backgroundColor: Int,
        packedLightCoords: Int,
    ): Int = raster(matrix, x, y) { px, py ->
        super.drawInBatch(
            text,
            px,
            py,
            color,
            shadow,
            matrix,
            buffers,
            displayMode,
            backgroundColor,
            packedLightCoords,
        )
    }

    private inline fun raster(matrix: Matrix4f, x: Float, y: Float, draw: (Float, Float) -> Int): Int {
        // When the Nexus font is not chosen, neither density nor the position is touched.
        if (TerminalPreferences.font.get() != NexusFonts.Choice.NEXUS) return draw(x, y)

        /**
         * For scale-only matrices, snap the position (and the baseline) onto the target pixel grid,
         * then convert back to the matrix's local coordinates.
         */
        val guidePixel = pixelsPerUnit
        val previousDensity = density
        // Scale 1 is passed here, so density during a draw comes only from the matrix and pixels
        // per unit, replacing any value set by atScale.
        density = profile(matrix, 1f)
        // Both off-diagonal terms must be near zero, and both diagonal scales must be clear of
        // zero, which also keeps the later divisions by m00 and m11 defined.
        val scaleOnly = abs(matrix.m01()) < 0.0001f &&
            abs(matrix.m10()) < 0.0001f &&
            abs(matrix.m00()) > 0.001f &&
            abs(matrix.m11()) > 0.001f
        // Example: x = 10.3, m00 = 1, m30 = 0 and guidePixel = 3 give 30.9, which rounds to 31, so
        // x becomes about 10.333, landing on a whole framebuffer pixel.
        val alignedX = if (scaleOnly) {
            (round((x * matrix.m00() + matrix.m30()) * guidePixel) / guidePixel - matrix.m30()) / matrix.m00()
        } else {
            x
        }
        val alignedY = if (scaleOnly) {
            // Y is snapped at the baseline, 7 units below the draw position, rather than at the
            // top, and the baseline is then subtracted back off.
            val rendererBaselineY = y + baseline
            val alignedGuideY = round((rendererBaselineY * matrix.m11() + matrix.m31()) * guidePixel) /
                guidePixel
            (alignedGuideY - matrix.m31()) / matrix.m11() - baseline
        } else {
            y
        }
        return try {
            draw(alignedX, alignedY)
        } finally {
            // Restoring here keeps the shared density correct even if the draw throws.
            density = previousDensity
        }
    }

    companion object {
        /**
         * Keys are pixels-per-unit ratios times 100, and each maps to a density/<key> font
         * location; the map keeps list order.
         */
        private val profiles =
            listOf(
                    60,
                    65,
                    70,
                    75,
                    80,
                    85,
                    100,
                    120,
                    130,
                    140,
                    150,
                    160,
                    170,
                    180,
                    195,
                    200,
                    210,
                    225,
                    240,
                    255,
                    260,
                    280,
                    300,
                    320,
                    340,
                    400,
                    450,
                    600,
                    800,
                )
                .associateWith {
                    ResourceLocation.fromNamespaceAndPath(
                        "nexus_storage",
                        "density/$it",
                    )
                }

        private val boldFace = ResourceLocation.fromNamespaceAndPath("nexus_storage", "rich_bold")

        private val boldProfiles =
            profiles.keys.associateWith {
                ResourceLocation.fromNamespaceAndPath("nexus_storage", "bold/$it")
            }

        /**
         * The starting value 200 is a profile key, so lookups succeed before any draw has set
         * density.
         */
        private var density = 200
        /**
         * Null means use the window's GUI scale; the field is only set inside inTarget.
         */
        private var targetPixelScale: Float? = null

        /** GUI-scale units to framebuffer pixels for this frame or world-space item/block render. */
        val pixelsPerUnit: Float
            get() = targetPixelScale ?: Minecraft.getInstance().window.guiScale.toFloat()

        /** Swaps bold styling for the dedicated bold face while the Nexus font is active. */
        fun richStyle(style: Style): Style =
            if (style.isBold && TerminalPreferences.font.get() == NexusFonts.Choice.NEXUS) {
                // Clearing the bold flag leaves the dedicated face as the only bold treatment.
                style.withFont(boldFace).withBold(false)
            } else {
                style
            }

        /**
         * Density set here applies to font lookups inside the action other than drawInBatch,
         * because raster replaces it for each draw.
         */
        fun <T> atScale(matrix: Matrix4f, scale: Float, action: () -> T): T {
            val previous = density
            density = profile(matrix, scale)
            return try {
                action()
            } finally {
                density = previous
            }
        }

        /** Overrides the pixels-per-unit used while running [draw]. */
        fun <T> inTarget(pixelsPerUnit: Float, draw: () -> T): T {
            val previous = targetPixelScale
            // Saving and restoring the previous value allows inTarget calls to nest.
            targetPixelScale = pixelsPerUnit
            return try {
                draw()
            } finally {
                targetPixelScale = previous
            }
        }

        private const val baseline = 7f

        private fun profile(matrix: Matrix4f, scale: Float): Int {
            val actual =
                sqrt(
                    (matrix.m00() * matrix.m00() +
                        matrix.m01() * matrix.m01() +
                        matrix.m02() * matrix.m02()).toDouble(),
                ).toFloat() * pixelsPerUnit * scale
            // The first column's length gives the x scale with any rotation removed; example:
            // length 1, GUI scale 2 and scale 1.15 give 230, and the nearest key is 225.
            return profiles.keys.minBy { abs(it - actual * 100f) }
        }
    }
}
