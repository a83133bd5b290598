/*
 * Draws and drives the network access panel from an NBT snapshot, which it reads through state on
 * every use. Five row buttons show a scrolled window of the members list, and pressing one copies
 * that member's id into the target field. The four role buttons send a NetworkAccessAction with
 * the snapshot's revision, the typed target, a role index (-1 for revoke) and the network id. draw
 * clamps the offset again and enables editing and the buttons only when the snapshot marks the
 * viewer as admin.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.network.NetworkAccessAction
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusSearchField
import dev.caltalin.presentation.widget.NexusTypography
import dev.caltalin.presentation.widget.ScrollRange
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.neoforged.neoforge.network.PacketDistributor
import org.lwjgl.glfw.GLFW
import java.util.UUID

internal class NetworkAccessEditor(
    private val menuId: Int,
    private val session: UUID,
    private val state: () -> CompoundTag,
    private val x: Int,
    private val y: Int,
) {
    /**
     * Index of the first member shown in the five rows, kept within 0..members-5 by draw and
     * scroll.
     */
    private var offset = 0
    private val target = NexusSearchField(NexusFonts.font, x + 24, y + 244, 444, 48, text("player")).frame(
        x + 16,
        y + 238,
        468,
        30,
    )
    private val rows = List(5) { index ->
        NexusButton(x + 16, y + 96 + index * 26, 454, Component.empty(), NexusGlyph.SHIELD) {
            // The offset is read at press time, so a row always targets the member currently shown
            // in it.
            members().getOrNull(offset + index)?.let { target.value = it.getUUID("id").toString() }
        }
    }
    private val scrollbar = NexusScrollbar(x + 478, y + 96, 126) { offset = it }
    /**
     * Indices 0–2 become role buttons 156 pixels apart on one row, and index 3 (revoke) is placed
     * lower, narrower and to the right.
     */
    private val actions = listOf("operator", "contributor", "observer", "revoke").mapIndexed { index, label ->
        NexusButton(
            if (index == 3) x + 366 else x + 16 + index * 156,
            if (index == 3) y + 314 else y + 278,
            if (index == 3) 118 else 152,
            text(label),
            listOf(NexusGlyph.OPERATOR, NexusGlyph.CONTRIBUTOR, NexusGlyph.OBSERVER, NexusGlyph.REVOKE)[index],
        ) {
            // state() is read at click time, so the request carries the latest revision and
            // network id this screen has seen.
            PacketDistributor.sendToServer(NetworkAccessAction(
                menuId,
                session,
                state().getLong("revision"),
                target.value,
                if (index == 3) -1 else index,
                state().getUUID("network"),
            ))
        }.also { it.tooltip = Tooltip.create(text("help.$label")) }
    }
    val widgets: List<AbstractWidget> = rows + actions + listOf(target, scrollbar)

    fun draw(graphics: GuiGraphics) {
        val current = state()
        val list = members()
        // The clamp runs again here because the list can shrink between frames: 7 members allow
        // offsets 0–2, and 3 members force 0.
        offset = offset.coerceIn(0, (list.size - rows.size).coerceAtLeast(0))
        val admin = current.getBoolean("admin")
        target.setEditable(admin)
        actions.forEach { it.active = admin && target.value.isNotBlank() }
        scrollbar.range = ScrollRange(list.size, rows.size)
        scrollbar.offset = offset
        // The scrollbar is hidden when every member fits in the rows.
        scrollbar.active = list.size > rows.size
        scrollbar.visible = scrollbar.active
        rows.forEachIndexed { index, button ->
            val member = list.getOrNull(offset + index)
            button.visible = member != null
            button.active = member != null && admin
            button.message = member?.let {
                Component.literal("${it.getString("name")} · ").append(text(it.getString("role")))
            } ?: Component.empty()
        }
        NexusTypography.draw(graphics, text(current.getString("status").ifEmpty { "loading" }), x + 16, y + 58, 468, NexusTheme.Text.secondary)
        if (current.contains("owner")) {
            NexusTypography.draw(graphics, text("owner").append(": ").append(current.getString("owner")), x + 16, y + 76, 468, NexusTheme.Text.primary, 0.8f)
        }
        if (current.getString("status") == "legacy") {
            NexusTypography.draw(graphics, text("legacy_hint"), x + 16, y + 76, 468, NexusTheme.Text.secondary, 0.8f)
        }
        val error = current.getString("error")
        if (error.isNotEmpty()) {
            NexusTypography.draw(graphics, Component.translatable("gui.nexus_storage.error.$error"), x + 16, y + 302, 468, NexusTheme.Status.error, 0.75f)
        }
    }

    fun scroll(amount: Double): Boolean {
        // The wheel amount is truncated toward zero, so a notch of 1.0 moves one row up and a
        // fraction below 1 moves nothing.
        offset = (offset - amount.toInt()).coerceIn(0, (members().size - rows.size).coerceAtLeast(0))
        return true
    }

    /**
     * Escape and Tab are left to the screen, so the field never swallows closing or focus changes.
     */
    fun typing(key: Int, scan: Int, modifiers: Int): Boolean =
        target.isFocused && key != GLFW.GLFW_KEY_ESCAPE && key != GLFW.GLFW_KEY_TAB && target.keyPressed(key, scan, modifiers)

    private fun members(): List<CompoundTag> = state().getList("members", Tag.TAG_COMPOUND.toInt()).map { it as CompoundTag }
    private fun text(key: String): MutableComponent = Component.translatable("gui.nexus_storage.access.$key")
}
