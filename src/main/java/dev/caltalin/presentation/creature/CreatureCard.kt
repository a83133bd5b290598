/*
 * A gallery button that shows one creature group. show() fills in the label, count badge,
 * narration and tooltip, and makes the card visible. renderWidget then draws a themed card holding
 * either the mob on the turntable or a placeholder creature glyph. The owner sets chosen,
 * selectable and angle between frames. A press passes the card's group key to the selected
 * callback only while selectable is true.
 */
package dev.caltalin.presentation.creature

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.domain.creature.CreatureCriterion
import dev.caltalin.domain.creature.CreatureGrouping
import dev.caltalin.domain.creature.CreatureGroupingMode
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusCanvas
import dev.caltalin.presentation.widget.NexusFocus
import dev.caltalin.presentation.widget.NexusTypography
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.LivingEntity
import java.time.Duration
import java.util.Locale

/** One mob card in the creature gallery. */
internal class CreatureCard(
    x: Int,
    y: Int,
    private val turntable: CreatureTurntable,
    private val selected: (String) -> Unit,
) : Button(x, y, CreatureGalleryLayout.cardWidth, CreatureGalleryLayout.cardHeight, Component.empty(), { }, DEFAULT_NARRATION) {
    // The key passed to selected; a key that starts with "i1." switches the tooltip to the
    // individual hint instead of the group hint.
    private var group: String = ""
    private var mob: LivingEntity? = null
    private var quantity = Component.empty()
    private var narration = Component.empty()
    var chosen = false
    var selectable = false
    // The rotation handed to the turntable on every draw, starting at 215.
    var angle = 215f

    // Must run before the card is drawn, since it is what sets visible. When mob is null, the
    // label falls back to the raw type string.
    fun show(group: String, type: String, mob: LivingEntity?, count: Long, health: Float?, grouping: CreatureGrouping?) {
        this.group = group
        this.mob = mob
        message = mob?.displayName ?: Component.literal(type)
        // The badge uses the display formatter, while narration and the tooltip use the raw
        // number, so spoken and tooltip counts are never reformatted.
        quantity = Component.literal("× ${DisplayAmounts.decimal(count)}")
        narration = message.copy().append(". ").append(Component.literal("× $count"))
        val description = message.copy()
            .append("\n").append(Component.literal(type))
            .append("\n× $count\n")
        // Adds a health line only for finite health with a grouping, and only when the mode is not
        // SIMILAR or SIMILAR separates by health. It uses one decimal place with the ROOT locale,
        // so 19.96 becomes "20.0" whatever the player's locale.
        if (health != null && health.isFinite() && grouping != null && (grouping.mode != CreatureGroupingMode.SIMILAR || grouping.separates(CreatureCriterion.HEALTH))) {
            description.append(Component.translatable("gui.nexus_storage.creature.grouping.health_value", "%.1f".format(Locale.ROOT, health))).append("\n")
        }
        description.append(CreatureGroupingControls.text(if (group.startsWith("i1.")) "individual_hint" else "group_hint"))
        tooltip = Tooltip.create(description)
        setTooltipDelay(Duration.ofMillis(300))
        visible = true
    }

    override fun onPress() {
        if (selectable) selected(group)
    }

    override fun createNarrationMessage() = narration.copy()

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusFocus.draw(graphics, x, y, width, height, isFocused, selectable)
        NexusCanvas.surface(graphics, x, y, width, height, 6f,
            when {
                chosen -> NexusTheme.Panel.selected
                isHoveredOrFocused -> NexusTheme.Panel.hover
                else -> NexusTheme.Background.surface
            },
            if (chosen || isFocused && selectable) NexusTheme.Border.accent else NexusTheme.Border.subtle)
        // Copied to a local val so the null check smart-casts the mutable field.
        val mob = this.mob
        if (mob != null) {
            turntable.draw(graphics, mob, x + 4, y + 3, width - 8, height - 19, angle)
        } else {
            NexusIcons.draw(graphics, NexusGlyph.CREATURE, x + width / 2 - 8, y + 22, 16, NexusTheme.Text.disabled)
        }
        // Text, badge and check mark are drawn 150 units forward so they sit above the mob model.
        // The push/pop pair keeps that translation from leaking into later widgets.
        graphics.pose().pushPose()
        graphics.pose().translate(0f, 0f, 150f)
        NexusTypography.centered(graphics, message, x + width / 2f, y + height - 9f,
            width - 10, NexusTheme.Text.primary)
        // Count badge sized to its scaled text, clamped to the card.
        val wholeCount = NexusFonts.font.width(quantity) * NexusTypography.scale(quantity, 0.65f) + 8
        val badgeWidth = wholeCount.toInt().coerceIn(26, width - 24)
        NexusCanvas.rounded(graphics, x + width - badgeWidth - 4f, y + 4f, badgeWidth.toFloat(), 13f,
            3f, NexusTheme.Background.overlay)
        NexusTypography.centered(graphics, quantity,
            x + width - badgeWidth / 2f - 4f,
            y + 10.5f, badgeWidth - 6, NexusTheme.Text.secondary, 0.65f)
        if (chosen) NexusIcons.draw(graphics, NexusGlyph.CHECK, x + 5, y + 5, 12, NexusTheme.Accent.primary)
        graphics.pose().popPose()
    }
}
