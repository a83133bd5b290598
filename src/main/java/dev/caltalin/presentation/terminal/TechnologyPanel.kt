/*
 * Builds the technology tab of the terminal from the menu's current view: a row of up to seven
 * stage buttons and a detail panel for the selected stage. widgets must run first, because it
 * saves the terminal corner and creates the buttons that update, draw and tooltip use. Clicking a
 * button updates the selection and calls update again, which refreshes every button from the stage
 * list. draw and tooltip share fixed offsets, so an icon that draw places at x + 6 = 138 matches
 * the hit box that tooltip tests at 138 after subtracting left.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.TechnologyStageReadout
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusItemButton
import dev.caltalin.presentation.widget.NexusPanel
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.item.ItemStack

class TechnologyPanel(
    private val menu: NexusTerminalMenu,
    private val font: Font,
) {

    /**
     * One button per icon slot, rebuilt on each widgets call; slots past the end of the stage list
     * stay hidden.
     */
    private val buttons = mutableListOf<NexusItemButton>()
    /**
     * Index into stages with no range check; if the list shrinks below it, stage becomes null and
     * draw shows nothing.
     */
    private var selected: Int = 0

    /** 终端左上角（widgets 时记下，供 tooltip 映射坐标）。 */
    private var left: Int = 0
    private var top: Int = 0

    /**
     * A null view also counts as not visible, so buttons hide and draw and tooltip return early.
     */
    private val visible: Boolean
        get() = menu.view?.mode == TerminalMode.TECHNOLOGY

    private val stages: List<TechnologyStageReadout>
        get() = menu.view?.technology ?: emptyList()

    private val stage: TechnologyStageReadout?
        get() = stages.getOrNull(selected)

    fun widgets(left: Int, top: Int): List<AbstractWidget> {
        this.left = left
        this.top = top
        buttons.clear()
        // 阶段图标条：自 left+292 起，最多 7 个图标，间隔 32
        val start = 292
        // Slot positions: with left = 0, index 0 sits at x 292 and index 6 at 292 + 6 * 32 = 484.
        for (index in 0 until 7) {
            buttons += NexusItemButton(left + start + index * 32, top + 64, 24) {
                // Setting the selection and then refreshing all buttons leaves only the clicked
                // button marked as selected.
                selected = index
                update()
            }
        }
        return buttons
    }

    fun update() {
        buttons.forEachIndexed { index, button ->
            val item = stages.getOrNull(index)
            // A button shows only in technology mode and only when a stage exists at its index.
            button.visible = visible && item != null
            button.item = item?.icon ?: ItemStack.EMPTY
            button.setMessage(item?.let { text("stage_${it.generation}") } ?: Component.empty())
            button.selected = selected == index
            button.available = item?.available ?: false
        }
    }

    /** 阶段详情：机器/模组/硬件图标在此绘制。 */
    fun draw(graphics: GuiGraphics) {
        if (!visible) return
        val item = stage ?: return
        val x = 132
        val y = 112

        NexusPanel.draw(graphics, x, y, 536, 190)
        graphics.drawString(font, text("stage_${item.generation}"), x + 6, y + 6, NexusTheme.Text.accent, false)
        // The checks run in order. Generation 1 is always reported as hand crafting, then
        // readiness, then the first missing requirement. Missing compute is the fallback when
        // every machine and module is available but the stage is not.
        val status = when {
            item.generation == 1 -> "hand_crafting"
            item.available -> "ready"
            item.machines.any { !it.available } -> "missing_machine"
            item.modules.any { !it.available } -> "missing_module"
            else -> "missing_compute"
        }
        graphics.drawString(
            font, text(status), x + 6, y + 20,
            if (item.available) NexusTheme.Status.success else NexusTheme.Status.warning, false,
        )

        // Each row advances 22 pixels per icon, which leaves a 2-pixel gap between the 20-pixel
        // frames.
        item.machines.forEachIndexed { index, machine -> icon(graphics, machine.item, x + 6 + index * 22, machineY, machine.available) }
        item.modules.forEachIndexed { index, module -> icon(graphics, module.item, x + 6 + index * 22, moduleY, module.available) }

        graphics.drawString(
            font,
            text("compute", DisplayAmounts.decimal(item.availableCompute), item.minimumCompute),
            x + 110, machineY + 6, NexusTheme.Text.secondary, false,
        )

        graphics.drawString(font, text("equipment"), x + 6, hardwareY + 6, NexusTheme.Text.secondary, false)
        // Hardware icons start at x + 88, after the equipment label, and always get the normal
        // border.
        item.hardware.forEachIndexed { index, hardware -> icon(graphics, hardware, x + 88 + index * 22, hardwareY, true) }
    }

    /** 把光标映射到阶段详情栏图标并显示其 tooltip（机器 > 模组 > 硬件）。 */
    fun tooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        if (!visible) return
        // Stage buttons take priority over the detail icons underneath.
        val button = buttons.firstOrNull { it.visible && it.isMouseOver(mouseX.toDouble(), mouseY.toDouble()) }
        if (button != null) {
            graphics.renderTooltip(font, button.message, mouseX, mouseY)
            return
        }
        val item = stage ?: return
        // Converts the cursor to terminal-relative coordinates using the corner that widgets
        // saved, the same frame draw uses.
        val rx = mouseX - left
        val ry = mouseY - top
        // The hit box is a half-open 20 by 20 square, matching the icon frames.
        fun within(bx: Int, by: Int) = rx in bx until bx + 20 && ry in by until by + 20

        // Machines and modules start at 138 = 132 + 6, and hardware starts at 220 = 132 + 88.
        // Where boxes overlap, machines win, then modules, then hardware.
        val thing = item.machines.withIndex().find { within(138 + it.index * 22, machineY) }?.value?.item
            ?: item.modules.withIndex().find { within(138 + it.index * 22, moduleY) }?.value?.item
            ?: item.hardware.withIndex().find { within(220 + it.index * 22, hardwareY) }?.value
        thing?.let {
            graphics.renderComponentTooltip(font, Screen.getTooltipFromItem(Minecraft.getInstance(), it), mouseX, mouseY)
        }
    }

    /**
     * Row tops: machines at 144, modules at 166 and hardware at 190.
     */
    private val machineY: Int get() = 144
    private val moduleY: Int get() = machineY + 22
    private val hardwareY: Int get() = moduleY + 24

    private fun icon(graphics: GuiGraphics, item: ItemStack, x: Int, y: Int, available: Boolean) {
        NexusPanel.draw(graphics, x, y, 20, 20, NexusTheme.Background.void, if (available) NexusTheme.Border.default else NexusTheme.Status.warning)
        graphics.renderItem(item, x + 2, y + 2)
    }

    private fun text(key: String, vararg args: Any): MutableComponent =
        Component.translatable("gui.nexus_storage.technology.$key", *args)
}
