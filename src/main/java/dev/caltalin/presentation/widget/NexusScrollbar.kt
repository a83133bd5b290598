/*
 * A 6 px vertical scrollbar that keeps an offset within a ScrollRange and reports changes through
 * changed. Thumb size and position are recomputed from range and offset on every read, so the
 * owner can assign both directly. Clicks, drags and keys all go through move, which clamps and
 * calls changed only when the offset differs. Narration reports the title, a 1-based position with
 * the total, and usage while active.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarratedElementType
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component

import org.lwjgl.glfw.GLFW

internal class NexusScrollbar(
    x: Int,
    y: Int,
    height: Int,
    private val changed: (Int) -> Unit,
) : AbstractWidget(x, y, 6, height, Component.translatable("gui.nexus_storage.scrollbar")) {
    /**
     * range and offset can be set directly by the owner; assigning them here does not clamp or
     * notify, only move does.
     */
    var range = ScrollRange(0, 1)
    var offset = 0
    var dragging = false
        private set

    private val thumbHeight: Int
        get() = range.thumbSize(height, 12)
    private val thumbTop: Int
        get() = y + range.thumbStart(offset, height - thumbHeight)
    /**
     * grab holds the distance from the thumb's top to the pointer at press time, reused while
     * dragging so the thumb keeps that point under the cursor.
     */
    private var grab = 0.0

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.fill(x, y, x + width, y + height, NexusTheme.Background.void)
        NexusCanvas.rounded(
            graphics,
            x,
            thumbTop,
            width,
            thumbHeight,
            2f,
            when {
                !active -> NexusTheme.Text.disabled
                isHoveredOrFocused -> NexusTheme.Accent.primary
                else -> NexusTheme.Border.strong
            },
        )
    }

    // The hit area is widened horizontally to a 10 pixel band around the bar.
    override fun isMouseOver(mouseX: Double, mouseY: Double): Boolean {
        // At the 6 px width the margin is (10 - 6) / 2 = 2, so hits count from x - 2 up to x + 8.
        val margin = (10 - width) / 2.0
        return visible && mouseX >= x - margin && mouseX < x + width + margin && mouseY >= y && mouseY < y + height
    }

    override fun clicked(mouseX: Double, mouseY: Double): Boolean = active && isMouseOver(mouseX, mouseY)

    override fun onClick(mouseX: Double, mouseY: Double, button: Int) {
        dragging = true
        grab = when {
            // Pressing on the thumb keeps the grab point, and pressing the track centres the thumb
            // on the pointer and jumps there. With a 20 px thumb and a press 50 px below y, grab
            // is 10, so offsetAt gets 40.
            mouseY >= thumbTop && mouseY < thumbTop + thumbHeight -> mouseY - thumbTop
            else -> thumbHeight / 2.0
        }
        move(range.offsetAt(mouseY - y - grab, height - thumbHeight))
    }

    override fun onDrag(mouseX: Double, mouseY: Double, dragX: Double, dragY: Double) {
        // Each drag event converts the thumb top under the cursor back into an offset, using the
        // same grab.
        move(range.offsetAt(mouseY - y - grab, height - thumbHeight))
    }

    override fun onRelease(mouseX: Double, mouseY: Double) {
        dragging = false
    }

    fun move(value: Int) {
        val next = range.clamp(value)
        // Repeated drag events that land on the same offset do not fire changed.
        if (next != offset) {
            offset = next
            changed(next)
        }
    }

    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        return if (active && visible) {
            move(
                when (keyCode) {
                    GLFW.GLFW_KEY_UP -> offset - 1
                    GLFW.GLFW_KEY_DOWN -> offset + 1
                    // Page keys move by range.visible, and End jumps to range.maximum, with move
                    // clamping any overshoot. Unlisted keys return false at once without calling
                    // move.
                    GLFW.GLFW_KEY_PAGE_UP -> offset - range.visible
                    GLFW.GLFW_KEY_PAGE_DOWN -> offset + range.visible
                    GLFW.GLFW_KEY_HOME -> 0
                    GLFW.GLFW_KEY_END -> range.maximum
                    else -> return false
                },
            )
            true
        } else {
            false
        }
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        output.add(NarratedElementType.TITLE, message)
        output.add(
            NarratedElementType.POSITION,
            Component.translatable(
                "gui.nexus_storage.scroll_position",
                if (range.total == 0) 0 else offset + 1,
                range.total,
            ),
        )
        if (active) output.add(NarratedElementType.USAGE, Component.translatable("gui.nexus_storage.scroll_usage"))
    }
}
