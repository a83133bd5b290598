/*
 * Draws a solar generator's container screen: a header with its status, two stat panels for
 * efficiency and buffered energy, one or two production strips, and two history charts.
 * containerTick copies a sample from the menu into a MetricHistory owned by the screen once every
 * 20 game ticks, and renderBg reads those samples back on every frame to feed the charts. init
 * scales the GUI to fit the fixed 500 by 336 layout, and removed restores the scale, so the two
 * calls stay paired.
 */
package dev.caltalin.presentation.solar

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.application.monitoring.MetricSample
import dev.caltalin.domain.energy.SolarStatus
import dev.caltalin.infrastructure.solar.SolarGeneratorMenu
import dev.caltalin.presentation.terminal.NexusScreenScale
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusIdentityHeader
import dev.caltalin.presentation.widget.NexusMetricChart
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusProgressBar
import dev.caltalin.presentation.widget.NexusTypography

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

class SolarGeneratorScreen(
    menu: SolarGeneratorMenu,
    inventory: Inventory,
    title: Component
) : AbstractContainerScreen<SolarGeneratorMenu>(menu, inventory, title) {
    private val history = MetricHistory()

    init {
        imageWidth = 500
        imageHeight = 336
    }

    override fun init() {
        font = NexusFonts.font
        NexusScreenScale.fit(minecraft!!, imageWidth, imageHeight)
        // Width and height are read again after fit changes the scaled window size, because
        // super.init centres the screen from them when it sets leftPos and topPos.
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        super.init()
    }

    override fun removed() {
        super.removed()
        NexusScreenScale.restore(minecraft!!)
    }

    override fun containerTick() {
        // With no level loaded, no sample is taken.
        val tick = minecraft?.level?.gameTime ?: return
        // Sample once per second (every 20 ticks)
        if (tick % 20L == 0L) {
            history.append(
                MetricSample(
                    tick,
                    null,
                    true,
                    menu.stored,
                    menu.generation.toLong()
                )
            )
        }
    }

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        val x = leftPos
        val y = topPos
        NexusPanel.draw(graphics, x, y, imageWidth, imageHeight, NexusTheme.Background.base, NexusTheme.Border.strong)
        // The status key is the lowercased enum name, so GENERATING becomes state.generating, and
        // the header shows online only for GENERATING, FULL or ASTRAL.
        NexusIdentityHeader.draw(
            graphics,
            x,
            y,
            imageWidth,
            title,
            status = text("state.${menu.status.name.lowercase()}"),
            online = menu.status in setOf(SolarStatus.GENERATING, SolarStatus.FULL, SolarStatus.ASTRAL)
        )

        NexusPanel.draw(graphics, x + 16, y + 58, 228, 99, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        NexusPanel.draw(graphics, x + 256, y + 58, 228, 99, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        NexusTypography.draw(graphics, text("efficiency", menu.efficiency), x + 28, y + 72, 204, NexusTheme.Text.primary, 1.1f)
        SolarEfficiencyGauge.draw(graphics, x + 28, y + 109, 204, menu.efficiency)
        NexusTypography.draw(graphics, text("peak", DisplayAmounts.decimal(menu.tier.peakDay.toLong())), x + 28, y + 136, 204, NexusTheme.Text.tertiary, 0.7f)
        NexusTypography.draw(graphics, text("generation", DisplayAmounts.decimal(menu.generation.toLong())), x + 268, y + 72, 204, NexusTheme.Text.primary, 1.1f)
        NexusProgressBar.draw(graphics, x + 268, y + 109, 204, 5, menu.stored, menu.tier.capacity)
        NexusTypography.draw(graphics, text("reserve", DisplayAmounts.decimal(menu.stored), DisplayAmounts.decimal(menu.tier.capacity)), x + 268, y + 136, 204, NexusTheme.Text.tertiary, 0.7f)

        // Tiers that are not nocturnal draw no astral strip, so the daylight strip spans both
        // columns: 468 is 228 + 12 + 228 and ends at x + 484, like the right column.
        source(graphics, x + 16, y + 169, if (menu.tier.nocturnal) 228 else 468, false, menu.solarProduction)
        if (menu.tier.nocturnal) source(graphics, x + 256, y + 169, 228, true, menu.astralProduction)
        // This chart is scaled to the tier's capacity, the same limit the reserve bar uses.
        NexusMetricChart.draw(
            graphics,
            x + 16,
            y + 216,
            228,
            104,
            text("buffer_history"),
            history.values().map { it.tick to it.energy },
            menu.tier.capacity
        )
        // The second chart is scaled to the tier's peak daily figure rather than to capacity.
        NexusMetricChart.draw(
            graphics,
            x + 256,
            y + 216,
            228,
            104,
            Component.translatable("gui.nexus_storage.solar.history"),
            history.values().map { it.tick to it.consumption },
            menu.tier.peakDay.toLong()
        )
    }

    /**
     * The icon shows as active only when production is above zero, and the night flag picks both
     * the icon and the label.
     */
    private fun source(graphics: GuiGraphics, x: Int, y: Int, width: Int, night: Boolean, production: Int) {
        NexusPanel.draw(graphics, x, y, width, 35, NexusTheme.Background.void, NexusTheme.Border.subtle)
        SolarEfficiencyGauge.sourceIcon(graphics, x + 15, y + 17, night, production > 0)
        graphics.drawString(font, text(if (night) "astral_source" else "daylight_source"), x + 30, y + 5, NexusTheme.Text.secondary, false)
        graphics.drawString(font, "${DisplayAmounts.decimal(production.toLong())} FE/t", x + 30, y + 20, NexusTheme.Text.primary, false)
    }
    /**
     * Labels are left empty because renderBg already draws the title in the header.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) = Unit
    /**
     * Every key gets the gui.nexus_storage.solar. prefix, so text("peak") resolves to
     * gui.nexus_storage.solar.peak.
     */
    private fun text(key: String, vararg args: Any) =
        Component.translatable("gui.nexus_storage.solar.${key}", *args)
}
