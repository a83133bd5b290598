/*
 * Draws a compact view of a craft plan: up to four process rows in a fixed 240 × 160 panel, with
 * dependency rails on its left and a side column of totals and inputs to the right. `scroll`
 * counts whole rows, not pixels. Rails are computed for every node against the scrolled row
 * positions and are trimmed by the scissor. Row tooltips are drawn after the scissor is released
 * so that they are not clipped. A row counter and memory figures are placed below the panel.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.infrastructure.network.CraftGraphReadout
import dev.caltalin.infrastructure.network.CraftGraphResource
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusTypography
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent

internal class NexusCraftGraph(
    private val graph: CraftGraphReadout,
    private val font: Font,
) {
    fun draw(graphics: GuiGraphics, x: Int, y: Int, scroll: Int, mouseX: Int, mouseY: Int) {
        val layout = TerminalVisualLayout
        val height = 160
        NexusPanel.draw(graphics, x, y, 240, height, NexusTheme.Background.void, NexusTheme.Border.subtle)
        graphics.enableScissor(x, y, x + 240, y + height)

        val nodeX = x + PROCESS
        val nodeWidth = 240 - PROCESS
        // With no processes, a ready message and the first input's icon are shown instead of rows.
        if (graph.nodes.isEmpty()) {
            graphics.drawString(font, text("stock_ready"), nodeX, y + 8, NexusTheme.Status.success, false)
            graph.inputs.firstOrNull()?.let { icon(graphics, it, nodeX, y + 32) }
        }
        val visible = graph.nodes.drop(scroll).take(VISIBLE_NODES)
        // Maps each node id to its list position so that dependency ids can be turned into row
        // positions.
        val indexes = graph.nodes.mapIndexed { index, node -> node.id to index }.toMap()
        // Dependency rails: a vertical lane per dependency, joined to the source and target rows.
        graph.nodes.forEachIndexed { index, node ->
            val targetY = y + ROW_Y + (index - scroll) * ROW_HEIGHT
            node.dependencies.forEach { dependency ->
                indexes[dependency]?.let { source ->
                    val sourceY = y + ROW_Y + (source - scroll) * ROW_HEIGHT
                    // Each dependency uses one of four lanes chosen by its id modulo 4, at x+4,
                    // +10, +16 or +22. All lanes sit left of the rows, which start at x+32.
                    val rail = x + 4 + (dependency % 4) * 6
                    graphics.fill(rail, minOf(sourceY, targetY), rail + 1, maxOf(sourceY, targetY) + 1, NexusTheme.Accent.muted)
                    graphics.fill(rail, sourceY, nodeX, sourceY + 1, NexusTheme.Accent.muted)
                    graphics.fill(rail, targetY, nodeX, targetY + 1, NexusTheme.Accent.muted)
                    // A small bright marker at the row edge shows which end of the rail is the
                    // dependent process.
                    graphics.fill(nodeX - 2, targetY - 1, nodeX + 1, targetY + 2, NexusTheme.Accent.bright)
                }
            }
        }
        visible.forEachIndexed { index, node ->
            val rowY = y + index * ROW_HEIGHT
            NexusPanel.draw(graphics, nodeX, rowY, nodeWidth, ROW_HEIGHT - 8)
            icon(graphics, node.output, nodeX + 6, rowY + 6)
            graphics.drawString(font, font.plainSubstrByWidth(node.output.name.string, nodeWidth - 32 - 4), nodeX + 32, rowY + 4, NexusTheme.Text.primary, false)
            NexusTypography.draw(
                graphics,
                Component.literal(DisplayAmounts.decimal(node.output.amount)).append(" · ").append(text("plan_batch", node.operations)),
                nodeX + 32,
                rowY + 16,
                nodeWidth - 32 - 4,
                NexusTheme.Text.secondary,
                0.75f,
            )
        }
        graphics.disableScissor()

        visible.forEachIndexed { index, node ->
            val rowY = y + index * ROW_HEIGHT
            // The hit area matches the drawn panel and leaves out the 8-pixel gap between rows.
            if (mouseX in nodeX until nodeX + nodeWidth && mouseY in rowY until rowY + ROW_HEIGHT - 8) {
                graphics.renderComponentTooltip(
                    font,
                    listOf(node.output.name, Component.literal(node.output.quantity), node.process, Component.literal(node.recipe), text("plan_batch", node.operations)),
                    mouseX,
                    mouseY,
                )
            }
        }

        // The side column starts 16 pixels right of the panel and is not clipped. It lists cost,
        // energy, work time and the number of inputs.
        val sideX = x + 240 + 16
        graphics.drawString(font, text("graph_cost"), sideX, y, NexusTheme.Text.accent, false)
        graphics.drawString(font, "${graph.energy} FE", sideX, y + 16, NexusTheme.Text.primary, false)
        graphics.drawString(font, text("graph_work", graph.ticks), sideX, y + 32, NexusTheme.Text.secondary, false)
        graphics.drawString(font, text("graph_inputs", graph.inputs.size), sideX, y + 48, NexusTheme.Text.accent, false)
        // At most five inputs are listed, on 20-pixel rows, each with a 148-pixel hover strip.
        graph.inputs.take(5).forEachIndexed { index, input ->
            val rowY = y + 64 + index * 20
            icon(graphics, input, sideX, rowY)
            graphics.drawString(font, font.plainSubstrByWidth(input.name.string, 124), sideX + 24, rowY + 4, NexusTheme.Text.primary, false)
            if (mouseX in sideX until sideX + 148 && mouseY in rowY until rowY + 20) {
                graphics.renderComponentTooltip(font, listOf(input.name, Component.literal(input.quantity)), mouseX, mouseY)
            }
        }
        // The counter is shown only when rows overflow. For example, scroll 2 with 7 nodes shows
        // "3–6 / 7".
        if (graph.nodes.size > VISIBLE_NODES) {
            graphics.drawString(
                font,
                "${scroll + 1}–${minOf(scroll + VISIBLE_NODES, graph.nodes.size)} / ${graph.nodes.size}",
                x,
                y + height + 4,
                NexusTheme.Text.tertiary,
                false,
            )
        }
        graph.memoryRequired?.let { required ->
            graphics.drawString(
                font,
                text("graph_memory", DisplayAmounts.compactBytes(required), DisplayAmounts.compactBytes(checkNotNull(graph.memoryAvailable))),
                sideX,
                y + height + 4,
                NexusTheme.Text.secondary,
                false,
            )
            graphics.drawString(
                font,
                text("graph_hardware_energy"),
                sideX,
                y + height + 4 + font.lineHeight,
                NexusTheme.Text.tertiary,
                false,
            )
        }
    }

    private fun icon(graphics: GuiGraphics, resource: CraftGraphResource, x: Int, y: Int) {
        // The icon label is the raw amount, while the row text formats amounts with
        // `DisplayAmounts.decimal`.
        NexusResourceIcon.draw(graphics, resource.item, resource.fluid, x, y, resource.amount.toString(), resource.visual)
    }

    private fun text(key: String, vararg arguments: Any): MutableComponent =
        Component.translatable("gui.nexus_storage.$key", *arguments)

    private companion object {
        // Row panels are `ROW_HEIGHT` - 8 = 32 pixels tall, and `PROCESS` is the left offset where
        // rows begin and rails end.
        const val ROW_HEIGHT = 40
        const val ROW_Y = 16
        const val VISIBLE_NODES = 4
        const val PROCESS = 32
    }
}
