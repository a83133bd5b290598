/*
 * Draws an animated console readout on the screen face of terminal blocks, skipping every other
 * block that uses this entity type. `render` turns game time into seconds, derives from that which
 * commands are visible and how much of the newest one is typed, then moves the pose onto the
 * block's screen plane. It then calls `draw` for a header and up to seven command rows, all
 * rendered at full brightness.
 */
package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.TerminalBlock
import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.Font
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.core.Direction
import net.minecraft.world.level.block.state.properties.BlockStateProperties

class TerminalConsoleRenderer(
    context: BlockEntityRendererProvider.Context
) : BlockEntityRenderer<NexusNodeBlockEntity> {
    private val font = context.font

    override fun render(
        entity: NexusNodeBlockEntity,
        partial: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
        overlay: Int
    ) {
        if (entity.blockState.block !is TerminalBlock) return
        // Time is in seconds, from 20 ticks per second plus the partial tick. With animations off
        // it freezes at 28: line = 7 and charactersVisible = (28 % 3.8) × 20 = 28, which is capped
        // to the 20 characters of "network.poll --local", so that row shows in full with the
        // cursor on.
        val time = if (TerminalPreferences.animations.get()) {
            (entity.level?.gameTime ?: 0L).plus(partial) / 20f
        } else 28f
        // Each command gets 3.8 seconds, and its characters appear at 20 per second within that
        // slot.
        val line = (time / 3.8f).toInt()
        val charactersVisible = ((time % 3.8f) * 20f).toInt()
        pose.pushPose()
        pose.translate(0.5, 0.0, 0.5)
        // Rotates about the block centre so the text follows the block's horizontal facing.
        pose.mulPose(Axis.YP.rotationDegrees(180f - entity.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot()))
        pose.translate(-0.5, 0.0, -0.5)
        // Moves the origin onto the terminal's screen plane.
        pose.translate(0.85625, 0.828125, 0.3478125)
        pose.mulPose(Axis.YP.rotationDegrees(180f))
        // The negative Y scale flips the axis so font rows grow downward, and the small factor
        // shrinks font pixels to block units.
        pose.scale(0.0028f, -0.0028f, 0.0028f)

        draw("NEXUS / CONSOLE", 0f, NexusTheme.Accent.primary, pose, buffers)
        // Shows a window of seven rows ending at the current line; indices below zero are skipped,
        // so early on fewer rows appear.
        for (visible in 0 until 7) {
            val index = line - 6 + visible
            if (index < 0) continue
            val active = visible == 6
            // The modulo wraps around the command list, so the console loops forever.
            val full = commands[index % commands.size]
            val command = if (active) full.take(charactersVisible.coerceAtMost(full.length)) else full
            // The cursor blinks every half second and only on the row being typed.
            val cursor = if (active && (time * 2f).toInt() % 2 == 0) "_" else ""
            draw("> $command$cursor", 16f + visible * 17f, if (active) NexusTheme.Text.accent else NexusTheme.Text.secondary, pose, buffers)
        }
        pose.popPose()
    }

    private fun draw(
        text: String,
        y: Float,
        color: Int,
        pose: PoseStack,
        buffers: MultiBufferSource
    ) {
        // Drawn without shadow and at full brightness, so the text ignores world lighting.
        font.drawInBatch(
            text,
            0f,
            y,
            color,
            false,
            pose.last().pose(),
            buffers,
            Font.DisplayMode.NORMAL,
            0,
            LightTexture.FULL_BRIGHT
        )
    }

    companion object {
        private val commands = listOf(
            "nexus.init --atelier",
            "link.listen industrial_bus",
            "catalog.index sources",
            "queue.watch --quiet",
            "resources.index --delta",
            "host.sync capabilities",
            "planner.ready",
            "network.poll --local"
        )
    }
}
