/*
 * Renders a scrollable, clipped breakdown of a craft plan and records what the pointer is over so
 * that hover tooltips can be drawn afterwards. The top section shows the plan's total work,
 * optional memory figures and a 16-column grid of root materials. Below it, each process gets a
 * panel with an input grid, two arrows around the machine item, and an output grid. `draw` fills
 * `hovered` or `hoveredProcess` on each call, and `tooltip` only reads them, so `tooltip` must run
 * after `draw` in the same frame.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.infrastructure.network.CraftGraphNode
import dev.caltalin.infrastructure.network.CraftGraphReadout
import dev.caltalin.infrastructure.network.CraftGraphResource
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusResourceIcon
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent

internal class NexusCraftDetails(
    private val graph: CraftGraphReadout,
    private val font: Font,
) {
    /**
     * Ceiling division gives the number of root rows: 17 inputs give (17 + 15) / 16 = 2 rows, so
     * 22 + 52 + 44 + 6 = 124 pixels. With no inputs the row count is 0, which leaves 80.
     */
    private val rootsHeight = HEADER + SUMMARY + (graph.inputs.size + ROOT_COLUMNS - 1) / ROOT_COLUMNS * PITCH + GAP
    /**
     * Total content height: each process panel plus its trailing gap, added to the root block. It
     * matches the cursor advance in `draw`, where skipped panels still add their height.
     */
    val height = rootsHeight + graph.nodes.sumOf { height(it) + GAP }

    /**
     * Both hover fields are cleared and refilled on every `draw`, and `tooltip` prefers a hovered
     * resource over a hovered process.
     */
    private var hovered: CraftGraphResource? = null
    private var hoveredProcess: CraftGraphNode? = null

    fun draw(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        viewportHeight: Int,
        scroll: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        hovered = null
        hoveredProcess = null
        // Clips everything to the viewport, because rows are placed at `y - scroll` and can extend
        // above or below it.
        graphics.enableScissor(x, y, x + width, y + viewportHeight)
        var cursor = y - scroll
        graphics.drawString(font, text("plan_work", graph.ticks, graph.energy), x + GAP, cursor + GAP, NexusTheme.Text.secondary, false)
        // The memory line and the hardware-energy line appear only when a memory requirement
        // exists. A missing available figure is shown as 0.
        graph.memoryRequired?.let { required ->
            graphics.drawString(
                font,
                text("graph_memory", DisplayAmounts.compactBytes(required), DisplayAmounts.compactBytes(graph.memoryAvailable ?: 0L)),
                x + GAP,
                cursor + HEADER,
                NexusTheme.Text.tertiary,
                false,
            )
            graphics.drawString(font, text("graph_hardware_energy"), x + GAP, cursor + HEADER + 12, NexusTheme.Text.tertiary, false)
        }
        cursor += SUMMARY
        graphics.drawString(font, text("plan_materials"), x + GAP, cursor + GAP, NexusTheme.Text.accent, false)
        graph.inputs.forEachIndexed { index, resource ->
            val ix = x + GAP + (index % ROOT_COLUMNS) * PITCH
            // Roots wrap after 16 columns on a 22-pixel pitch. For example, index 17 lands in
            // column 1, row 1.
            val iy = cursor + HEADER + (index / ROOT_COLUMNS) * PITCH
            resource(graphics, resource, ix, iy, mouseX, mouseY)
        }
        // Process rows start right below the root materials block.
        cursor = y - scroll + rootsHeight
        graph.nodes.forEach { node ->
            val height = height(node)
            // Only panels that overlap the viewport are drawn or hit-tested, but the cursor below
            // still advances for every node so later rows keep their positions.
            if (cursor + height > y && cursor < y + viewportHeight) {
                NexusPanel.draw(graphics, x, cursor, width, height)
                graphics.drawString(
                    font,
                    font.plainSubstrByWidth(node.process.string, width - 120),
                    x + GAP,
                    cursor + GAP,
                    NexusTheme.Text.primary,
                    false,
                )
                graphics.drawString(font, text("plan_batch", node.operations), x + width - 104, cursor + GAP, NexusTheme.Text.tertiary, false)
                // Six input columns span 6 × 22 = 132 pixels from `GAP`, which ends before the
                // first arrow at 144. Outputs use the same grid starting at `OUTPUT`.
                node.inputs.forEachIndexed { index, resource ->
                    resource(graphics, resource, x + GAP + (index % PROCESS_COLUMNS) * PITCH, cursor + HEADER + (index / PROCESS_COLUMNS) * PITCH, mouseX, mouseY)
                }
                val rowY = cursor + HEADER + 2
                NexusActionIcon.FORWARD.draw(graphics, x + FIRST_ARROW, rowY, 16, 16, NexusTheme.Accent.muted)
                graphics.renderItem(node.machine, x + MACHINE, rowY)
                NexusActionIcon.FORWARD.draw(graphics, x + SECOND_ARROW, rowY, 16, 16, NexusTheme.Accent.primary)
                node.outputs.forEachIndexed { index, resource ->
                    resource(graphics, resource, x + OUTPUT + (index % PROCESS_COLUMNS) * PITCH, cursor + HEADER + (index / PROCESS_COLUMNS) * PITCH, mouseX, mouseY)
                }
                // The process hover band covers the arrows and the machine, from the first arrow
                // up to where outputs begin, over the full panel height.
                if (mouseX in (x + FIRST_ARROW) until (x + OUTPUT) && mouseY in cursor until (cursor + height)) {
                    hoveredProcess = node
                }
            }
            cursor += height + GAP
        }
        graphics.disableScissor()
        // Roots are hit-tested even when they are scrolled out and clipped. Clearing both hovers
        // when the pointer is outside the viewport stops tooltips for content the user cannot see.
        if (mouseY !in y until y + viewportHeight) {
            hovered = null
            hoveredProcess = null
        }
    }

    fun tooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        hovered?.let { graphics.renderComponentTooltip(font, listOf(it.name, Component.literal(it.quantity)), mouseX, mouseY) }
        if (hovered == null) {
            // A process tooltip is shown only when no resource cell inside it is hovered.
            hoveredProcess?.let { node ->
                val work = if (node.localEnergy) text("plan_external_work", node.ticks) else text("plan_work", node.ticks, node.energy)
                graphics.renderComponentTooltip(
                    font,
                    listOf(node.machine.hoverName, node.process, Component.literal(node.recipe), work),
                    mouseX,
                    mouseY,
                )
            }
        }
    }

    private fun resource(
        graphics: GuiGraphics,
        resource: CraftGraphResource,
        x: Int,
        y: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        NexusPanel.draw(graphics, x, y, 21, 21, NexusTheme.Background.surface)
        NexusResourceIcon.draw(graphics, resource.item, resource.fluid, x + 2, y + 2, compact(resource.amount), resource.visual)
        // The hit box uses the full 22-pixel pitch, while the cell panel is 21 pixels wide, so the
        // gap between cells still counts toward the left cell.
        if (mouseX in x until x + PITCH && mouseY in y until y + PITCH) {
            hovered = resource
        }
    }

    private fun height(node: CraftGraphNode): Int {
        // A panel holds enough 6-wide rows for the larger of its input and output counts, with at
        // least one row. For example, 7 inputs and 2 outputs give 2 rows, so 22 + 44 + 6 = 72
        // pixels.
        val rows = maxOf(1, (maxOf(node.inputs.size, node.outputs.size) + PROCESS_COLUMNS - 1) / PROCESS_COLUMNS)
        return HEADER + rows * PITCH + GAP
    }

    private fun text(key: String, vararg args: Any): MutableComponent = Component.translatable("gui.nexus_storage.$key", *args)
    private fun compact(amount: Long): String = DisplayAmounts.decimal(amount)

    companion object {
        // Pixel layout values. The column offsets of the arrows, the machine and the outputs are
        // measured from the panel's left edge.
        private const val PITCH = 22
        private const val GAP = 6
        private const val HEADER = 22
        private const val SUMMARY = 52
        private const val ROOT_COLUMNS = 16
        private const val PROCESS_COLUMNS = 6
        private const val FIRST_ARROW = 144
        private const val MACHINE = 174
        private const val SECOND_ARROW = 204
        private const val OUTPUT = 232
        const val VIEWPORT_HEIGHT = 176
    }
}
