/*
 * Lets the player pick an amount and a production strategy for one terminal row before asking for
 * a crafting plan. Clicks on the plan or maximum button go through the parent terminal's `send`,
 * and a shared `waiting` flag locks the controls until a reply arrives or a timeout expires.
 * `tick` polls the menu for that reply. An answer to a maximum query fills in the field and a
 * notice. Any other answer opens `NexusCraftPreviewScreen`. `update` recomputes every button's
 * enabled and selected state after each change, so any code that changes state should call it.
 */
package dev.caltalin.presentation.terminal

import com.mojang.blaze3d.platform.InputConstants
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalRow
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusIconButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusSearchField
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack

/** Screen for choosing a craft quantity and strategy before requesting a crafting plan. */
class NexusCraftQuantityScreen(
    private val parent: NexusTerminalScreen,
    private val product: TerminalRow
) : Screen(Component.translatable("gui.nexus_storage.craft.quantity_title")) {
    private lateinit var quantity: NexusSearchField
    private var preview: NexusButton? = null
    private var decrease: NexusButton? = null
    private var increase: NexusButton? = null
    /**
     * Holds the typed text outside the widget, so a re-run of `init` (which rebuilds every widget)
     * restores the field from it.
     */
    private var enteredQuantity = "1"
    private var waiting = false
    /**
     * Counts ticks spent waiting; once it reaches 100, `tick` clears `waiting` so the controls
     * unlock even if no reply arrives.
     */
    private var waited = 0
    private var askingMaximum = false
    private var maximumNotice: Component? = null
    private var strategy = ProductionStrategy.RESOURCE_SAVING
    private val strategies = mutableListOf<NexusButton>()
    private var left = 0
    private var top = 0
    /**
     * Rows with an empty item stack get 64,000 and item rows get 4,096; this cap bounds the +/-
     * buttons, the preview range and any suggested quantity.
     */
    private val maximum
        get() = if (product.item.isEmpty) 64_000 else 4_096

    override fun init() {
        font = NexusFonts.font
        // The panel is 416 by 214 scaled pixels and is centred, so a scaled width of 800 gives
        // `left = 192`; `removed` restores the scale changed here.
        NexusScreenScale.fit(minecraft!!, 688, 424)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        left = (width - 416) / 2
        top = (height - 214) / 2
        quantity = addRenderableWidget(
            NexusSearchField(
                font,
                left + 164,
                top + 58 + (24 - font.lineHeight) / 2,
                88,
                5,
                title
            ).frame(left + 164 - 6, top + 58, 100, 24)
        )
        // The filter accepts only empty or all-digit text, so parsing can still fail on an empty
        // field; every reader falls back with `toIntOrNull() ?: …`.
        quantity.setFilter { it.isEmpty() || it.all(Char::isDigit) }
        quantity.value = enteredQuantity
        quantity.setResponder { enteredQuantity = it; update() }
        decrease = addRenderableWidget(
            NexusIconButton(
                left + 130, top + 58, 24, NexusActionIcon.REMOVE,
                text("quantity_decrease")
            ) { adjust(-1) }
        )
        increase = addRenderableWidget(
            NexusIconButton(
                left + 262, top + 58, 24, NexusActionIcon.ADD,
                text("quantity_increase")
            ) { adjust(1) }
        )
        addRenderableWidget(
            NexusButton(
                left + 12, top + 214 - 32, 100, text("back"), NexusGlyph.BACK
            ) { onClose() }
        )
        preview = addRenderableWidget(
            NexusButton(
                left + 416 - 148 - 12, top + 214 - 32, 148,
                text("plan"), NexusGlyph.GRAPH
            ) {
                // Sends nothing if the product is no longer among the displayed rows. The plan
                // button is only active when the text parses to a value in 1..maximum, so both
                // fallbacks below are normally unused.
                val row = currentRow() ?: return@NexusButton
                waiting = true
                maximumNotice = null
                waited = 0
                parent.useQuantity(quantity.value.toIntOrNull() ?: 1)
                parent.send(
                    TerminalAction.PREVIEW, row,
                    quantity = quantity.value.toIntOrNull() ?: 0, strategy = strategy
                )
                update()
            }
        ).apply { emphasis = true }
        addRenderableWidget(
            NexusButton(
                left + 416 - 12 - 84, top + 58 + 2, 84,
                text("craft.maximum_control"), NexusGlyph.MAXIMUM
            ) {
                val row = currentRow() ?: return@NexusButton
                // This button is never disabled by `update`, so this check is what stops a second
                // request while one is pending.
                if (!waiting) {
                    askingMaximum = true
                    maximumNotice = null
                    waiting = true
                    waited = 0
                    parent.send(TerminalAction.CRAFTABLE, row)
                    update()
                }
            }
        )
        // Clearing the list keeps a repeated `init` from piling up stale buttons, because `update`
        // matches list index against `strategy.ordinal`.
        strategies.clear()
        // Buttons follow enum order, placed 132 pixels apart; the `when` must cover each entry to
        // pick its glyph.
        ProductionStrategy.entries.forEachIndexed { index, option ->
            val key = option.name.lowercase()
            strategies += addRenderableWidget(
                NexusButton(
                    left + 12 + index * 132, top + 108, 128,
                    text("craft.strategy.$key"),
                    when (option) {
                        ProductionStrategy.BALANCED -> NexusGlyph.BALANCED
                        ProductionStrategy.RESOURCE_SAVING -> NexusGlyph.ECONOMY
                        ProductionStrategy.FASTEST -> NexusGlyph.FAST
                    }
                ) { strategy = option; update() }
                    .apply {
                        fixedIcon = true
                        setTooltip(
                            Tooltip.create(text("craft.strategy.$key.description"))
                        )
                    }
            )
        }
        setInitialFocus(quantity)
        update()
    }

    /**
     * Looks up the displayed row whose item, fluid (each with components) and visual key all match
     * the product, and returns that row's key or null.
     */
    private fun currentRow() = (parent.menu as NexusTerminalMenu).displayedRows.entries
        .firstOrNull { (_, row) ->
            ItemStack.isSameItemSameComponents(row.item, product.item) &&
                    FluidStack.isSameFluidSameComponents(row.fluid, product.fluid) &&
                    row.visual?.key == product.visual?.key
        }?.key

    /**
     * Example: an empty field plus 1 gives 2, and 4,096 plus 1 on an item row stays 4,096. Presses
     * are ignored while waiting.
     */
    private fun adjust(delta: Int) {
        if (!waiting) quantity.value =
            ((quantity.value.toIntOrNull() ?: 1) + delta).coerceIn(1, maximum).toString()
    }

    private fun update() {
        // Minus needs a value above 1 and plus a value below `maximum`; all editing stops while a
        // request is pending.
        decrease?.active = !waiting && (quantity.value.toIntOrNull() ?: 1) > 1
        increase?.active = !waiting && (quantity.value.toIntOrNull() ?: 1) < maximum
        quantity.setEditable(!waiting)
        preview?.active = !waiting && currentRow() != null &&
                (quantity.value.toIntOrNull() ?: 0) in 1..maximum
        // Marks only the button whose index equals the chosen strategy's ordinal as selected.
        strategies.forEachIndexed { index, button ->
            button.active = !waiting
            button.selected = index == strategy.ordinal
        }
    }

    override fun renderBackground(
        graphics: GuiGraphics,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float
    ) {
        renderTransparentBackground(graphics)
        NexusPanel.draw(
            graphics,
            left,
            top,
            416,
            214,
            NexusTheme.Background.base,
            NexusTheme.Border.subtle
        )
        NexusResourceIcon.draw(
            graphics,
            product.item,
            product.fluid,
            left + 12,
            top + 12,
            "",
            product.visual
        )
        graphics.drawString(
            font,
            font.plainSubstrByWidth(
                product.name.copy()
                    .append(if (product.unit.isEmpty()) "" else " (" + product.unit + ")")
                    .string,
                364
            ),
            left + 40,
            top + 12,
            NexusTheme.Text.accent,
            false
        )
        graphics.drawString(font, title, left + 12, top + 40, NexusTheme.Text.secondary, false)
        graphics.drawString(
            font,
            text("craft.strategy_label"),
            left + 12,
            top + 94,
            NexusTheme.Text.secondary,
            false
        )
        // Priority: the notice from a maximum query first, then "calculating", then a warning that
        // the row vanished, then the allowed range.
        graphics.drawWordWrap(
            font,
            maximumNotice ?: if (waiting) text("craft.calculating")
            else if (currentRow() == null) text("craft.product_changed")
            else text("craft.quantity_range", maximum),
            left + 12,
            top + 146,
            392,
            NexusTheme.Text.secondary
        )
    }

    override fun tick() {
        // Closes this screen entirely once the player's open container is no longer the terminal's
        // menu.
        if (minecraft!!.player?.containerMenu != parent.menu) {
            minecraft!!.setScreen(null); return
        }
        // `takePreview` hands over a pending reply; `askingMaximum` decides whether it answers the
        // maximum query or a plan request.
        val payload = (parent.menu as NexusTerminalMenu).takePreview()
        if (payload != null) {
            if (askingMaximum) {
                askingMaximum = false; waiting = false
                payload.suggestedQuantity?.let {
                    // Clamps the server's suggestion to 0..maximum. A suggestion of 0 leaves the
                    // plan button disabled, since it needs at least 1.
                    quantity.value = it.coerceIn(0, maximum).toString()
                }
                maximumNotice = payload.lines.firstOrNull()
            } else {
                minecraft!!.setScreen(NexusCraftPreviewScreen(parent, payload))
            }
        }
        // Each tick spent waiting adds to `waited`, giving a 100-tick timeout; `update` then
        // refreshes the buttons.
        if (waiting && ++waited >= 100) waiting = false
        update()
    }

    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // While the field has focus it consumes every key except Escape and Tab, so screen
        // shortcuts cannot fire while typing.
        if (quantity.isFocused && keyCode != InputConstants.KEY_ESCAPE &&
            keyCode != InputConstants.KEY_TAB
        ) {
            // Enter starts a plan request only when the plan button is currently active.
            if (keyCode == InputConstants.KEY_RETURN && preview?.active == true) preview!!.onPress()
            else quantity.keyPressed(keyCode, scanCode, modifiers)
            return true
        }
        return super.keyPressed(keyCode, scanCode, modifiers)
    }

    override fun isPauseScreen(): Boolean = false
    override fun removed() {
        super.removed(); NexusScreenScale.restore(minecraft!!)
    }

    override fun onClose() {
        // Goes back to the terminal screen if its menu is still open; otherwise it closes all
        // screens.
        minecraft!!.setScreen(if (minecraft!!.player?.containerMenu == parent.menu) parent else null)
    }

    /**
     * Prefixes every key with `gui.nexus_storage.` and passes any arguments, such as the maximum,
     * into the translation.
     */
    private fun text(key: String, vararg arguments: Any) =
        Component.translatable("gui.nexus_storage.$key", *arguments)
}
