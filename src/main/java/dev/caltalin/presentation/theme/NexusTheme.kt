/*
 * Collects the presentation layer's shared palette and size constants in nested objects, with no
 * methods or mutable state, so every value is read directly by name. Colours are packed 32-bit
 * Ints, and sizes and spacings are Ints. Scales, focus geometry, indicator sizes and the surface
 * stroke are Floats.
 */
package dev.caltalin.presentation.theme

internal object NexusTheme {
    object Identity {
        /**
         * Literals with top byte 0xFF exceed Int.MAX_VALUE and so are Long. toInt() keeps the low
         * 32 bits, which gives a negative Int.
         */
        val background = 0xFF11181C.toInt()
        val accent = 0xFF69D6CB.toInt()
        val foreground = 0xFFE0EBEC.toInt()
    }

    object Background {
        val void = 0xFF090C0F.toInt()
        val base = 0xFF101417.toInt()
        val elevated = 0xFF181E23.toInt()
        val surface = 0xFF171D22.toInt()
        val overlay = 0xFF232B31.toInt()
    }

    object Panel {
        /**
         * Same value as Background.elevated, but the two are separate vals, so changing one leaves
         * the other as it is.
         */
        val default = 0xFF181E23.toInt()
        val hover = 0xFF222A30.toInt()
        val active = 0xFF243337.toInt()
        val selected = 0xFF183235.toInt()
        /**
         * Top bytes below 0x80 keep these literals within Int, so no conversion is needed.
         */
        const val sheen = 0x0898E9FF
        const val shade = 0x18000000
    }

    object Border {
        val subtle = 0xFF20282E.toInt()
        val default = 0xFF2A333A.toInt()
        val strong = 0xFF3B474F.toInt()
        val accent = 0xFF67999D.toInt()
    }

    object Accent {
        /**
         * Text.accent and Resource.energy repeat this value, and glow keeps the same low 24 bits
         * with a different top byte.
         */
        val primary = 0xFF8BCED1.toInt()
        val bright = 0xFFB2E2E3.toInt()
        val muted = 0xFF75A6AC.toInt()
        val dark = 0xFF11272A.toInt()
        const val glow = 0x668BCED1
    }

    object Text {
        val primary = 0xFFE8ECEE.toInt()
        val secondary = 0xFFA2ADB5.toInt()
        val tertiary = 0xFF76858E.toInt()
        val disabled = 0xFF52616A.toInt()
        val accent = 0xFF8BCED1.toInt()
    }

    object Status {
        val success = 0xFF86D0AA.toInt()
        val warning = 0xFFD9B980.toInt()
        val error = 0xFFED9D9E.toInt()
        val info = 0xFF88B9DB.toInt()
    }

    object Resource {
        val energy = 0xFF8BCED1.toInt()
        val item = 0xFFB8C2CC.toInt()
        /**
         * Equal to Status.info.
         */
        val fluid = 0xFF88B9DB.toInt()
        val chemical = 0xFFB5A2D6.toInt()
    }

    object Material {
        val body = 0xFF151D23.toInt()
        val frame = 0xFF33444C.toInt()
        val bolt = 0xFF8CABB5.toInt()
        /**
         * Like Panel.sheen and shade, these fit in Int directly.
         */
        const val lipLight = 0x188CA3AC
        const val lipShadow = 0x24000000
        const val textureSize = 64
        const val texturedPanelMinimum = 32
    }

    object Radius {
        const val none = 0
        const val xs = 2
        const val sm = 3
        const val md = 4
        const val lg = 6
        const val xl = 8
    }

    object Spacing {
        const val none = 0
        const val xxs = 2
        const val xs = 4
        const val sm = 6
        const val md = 8
        const val lg = 12
        const val xl = 16
        const val xxl = 20
        const val section = 24
        const val page = 32
    }

    object Typography {
        const val xs = 8
        const val sm = 9
        const val md = 11
        const val lg = 13
        const val xl = 16
        const val title = 20
        const val regular = 400
        const val medium = 500
        const val semibold = 600
        const val controlScale = 0.9f
        const val secondaryScale = 0.75f
        const val metadataScale = 0.65f
    }

    object ControlHeight {
        const val xs = 16
        const val sm = 20
        const val md = 24
        const val lg = 30
        const val xl = 36
    }

    object Motion {
        const val tooltipMillis = 300
        const val fastMillis = 80
        const val normalMillis = 140
        const val slowMillis = 220
    }

    object Stroke {
        const val border = 1
        const val accent = 1
        /**
         * The only Float here, while border and accent are whole units.
         */
        const val surface = 0.5f
    }

    object Connection {
        const val thin = 1
        const val strong = 2
    }

    object Toggle {
        const val width = 28
        const val height = 14
        const val inset = 2
    }

    object Focus {
        const val outset = 1.5f
        const val radius = 4f
    }

    object Settings {
        const val rowHeight = 26
        const val rowPitch = 28
        const val choiceWidth = 224
        /**
         * visibleRows rows at rowPitch span 8 × 28 = 224 units.
         */
        const val visibleRows = 8
    }

    object Indicator {
        const val size = 2f
        const val lockSize = 8
        const val chartPoint = 3f
    }

    object ListRow {
        const val height = 22
    }

    object Scrollbar {
        const val width = 6
        /**
         * hitWidth is 4 units wider than width.
         */
        const val hitWidth = 10
        const val minimumThumb = 12
        const val radius = 2
    }

    object Icon {
        const val stroke = 1
        const val size = 16
        const val actionSize = 14
        const val buttonSize = 14
        const val navigationSize = 13
    }
}
