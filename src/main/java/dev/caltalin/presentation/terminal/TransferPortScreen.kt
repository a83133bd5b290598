/*
 * Draws and drives the client view of a transfer port: power toggle, redstone mode row, status
 * lines and, when the menu has filters, allow/deny and item/contents switches plus a row of ghost
 * filter slots. Each button click sends only a numeric button id to the server through the game
 * mode, and render reads menu fields every frame to refresh button labels and selection. Filter
 * changes go the other way: setFilter turns an ingredient into a ResourceKey with ingredientKey,
 * and setResourceFilter sends it in a TransferFilterPayload. The screen rescales the GUI on init
 * and undoes it in removed, so the two must stay paired.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.resource.PortRedstoneMode
import dev.caltalin.infrastructure.menu.TerminalResourceProjection
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.network.ResourceVisualReadout
import dev.caltalin.infrastructure.network.TransferFilterPayload
import dev.caltalin.infrastructure.transferport.TransferFilterIdentity
import dev.caltalin.integration.mekanism.MekanismGhostResource
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusIdentityHeader
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusTypography
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.client.renderer.Rect2i
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack
import net.neoforged.fml.ModList
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.network.PacketDistributor

class TransferPortScreen(
    menu: TransferPortMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<TransferPortMenu>(menu, inventory, title) {
    private lateinit var toggle: NexusButton
    private lateinit var mode: NexusButton
    private lateinit var source: NexusButton
    /**
     * Buttons are added in PortRedstoneMode.entries order, so a button's index equals its mode's
     * ordinal; render relies on that to mark the selected one.
     */
    private val redstone = mutableListOf<NexusButton>()
    /**
     * Built in init from the level's registries, so it exists only after init has run; render uses
     * it to name hovered filter keys.
     */
    private lateinit var projection: TerminalResourceProjection
    init {
        imageWidth = 500
        imageHeight = menu.layout.height
    }
    override fun init() {
        font = NexusFonts.font
        // The scale is changed before width and height are re-read from the scaled window, and
        // before super.init computes leftPos and topPos, so every widget position below uses the
        // fitted scale.
        NexusScreenScale.fit(minecraft!!, imageWidth, imageHeight)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        super.init()
        projection = TerminalResourceProjection(checkNotNull(minecraft?.level).registryAccess())
        // Button ids sent to the server are 0 for power, 1 for allow/deny, 2 for item/contents and
        // 10 plus the mode index for redstone.
        toggle = addRenderableWidget(NexusButton(leftPos + 382, topPos + 58, 96, text("enabled"), NexusGlyph.POWER) { minecraft?.gameMode?.handleInventoryButtonClick(menu.containerId, 0) })
        mode = addRenderableWidget(NexusButton(leftPos + 274, topPos + 168, 98, text("allow"), NexusGlyph.FILTER) { minecraft?.gameMode?.handleInventoryButtonClick(menu.containerId, 1) })
        source = addRenderableWidget(NexusButton(leftPos + 378, topPos + 168, 98, text("filter_item"), NexusGlyph.ITEM) { minecraft?.gameMode?.handleInventoryButtonClick(menu.containerId, 2) })
        // The filter switches stay created but hidden when the port has no filters, so the
        // lateinit fields are always set before render uses them.
        mode.visible = menu.hasFilters
        source.visible = menu.hasFilters
        redstone.clear()
        PortRedstoneMode.entries.forEachIndexed { index, signal ->
            val x = leftPos + 24 + index * 114
            val y = topPos + 116
            redstone.add(addRenderableWidget(NexusButton(x, y, 108, text("redstone." + signal.name.lowercase()), when (signal) {
                PortRedstoneMode.IGNORE -> NexusGlyph.REDSTONE_IGNORE
                PortRedstoneMode.HIGH -> NexusGlyph.REDSTONE_HIGH
                PortRedstoneMode.LOW -> NexusGlyph.REDSTONE_LOW
                PortRedstoneMode.TOGGLE -> NexusGlyph.REDSTONE_TOGGLE
            }) { minecraft?.gameMode?.handleInventoryButtonClick(menu.containerId, 10 + index) }))
        }
    }
    /**
     * Undoes the scale change made in init.
     */
    override fun removed() { super.removed(); NexusScreenScale.restore(minecraft!!) }
    /**
     * Filter slot i maps to an 18 by 18 box one pixel up and left of its icon: slot 0 at (152,
     * 206), slot 2 at (196, 206), both relative to the panel corner.
     */
    fun targets(): List<Pair<Int, Rect2i>> = (0 until menu.filterSlots).map { it to Rect2i(leftPos + 153 - 1 + it * 22, topPos + 207 - 1, 18, 18) }
    /** Sets the filter in the given slot from an item stack. */
    fun setFilter(slot: Int, stack: ItemStack) {
        setResourceFilter(slot, ingredientKey(stack))
    }

    /** Converts an item, fluid or (when Mekanism is loaded) Mekanism ingredient into a filter key. */
    fun ingredientKey(value: Any): ResourceKey? {
        // Returns null without a level, for an empty fluid, and for any other value when Mekanism
        // is not loaded. Item stacks are keyed according to the menu's current contents mode.
        val access = minecraft?.level?.registryAccess() ?: return null
        return when (value) {
            is ItemStack -> TransferFilterIdentity(access).fromItem(value, menu.contentsMode)
            is FluidStack -> if (value.isEmpty) null else FluidResourceCodec(access).key(value)
            else -> if (ModList.get().isLoaded("mekanism")) MekanismGhostResource.key(value) else null
        }
    }

    fun setResourceFilter(slot: Int, key: ResourceKey?) {
        // The key is sent even when null, along with the menu's session and revision; nothing is
        // sent when the port has no filters.
        if (menu.hasFilters) PacketDistributor.sendToServer(TransferFilterPayload(menu.containerId, menu.session, menu.revision, slot, key))
    }
    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Labels and selection are reset from menu state every frame before the widgets draw, so
        // server-side changes show up without rebuilding the buttons.
        toggle.message = text(if (menu.enabled) "enabled" else "disabled"); toggle.selected = menu.enabled
        redstone.forEachIndexed { index, button -> button.selected = menu.redstoneMode.ordinal == index }
        mode.message = text(if (menu.excluding) "deny" else "allow")
        source.glyph = if (menu.contentsMode) NexusGlyph.OTHER else NexusGlyph.ITEM
        source.message = text(if (menu.contentsMode) "filter_contents" else "filter_item")
        super.render(graphics, mouseX, mouseY, partialTick)
        graphics.pose().pushPose()
        // Raises the depth so the resource icons draw in front of what super.render already drew.
        graphics.pose().translate(0f, 0f, 110f)
        if (menu.hasFilters) renderResourceFilters(graphics)
        graphics.pose().popPose()
        renderTooltip(graphics, mouseX, mouseY)
        // The name tooltip appears only while the cursor carries nothing; an empty filter slot
        // shows the ghost hint instead of a name.
        targets().firstOrNull { it.second.contains(mouseX, mouseY) }?.let { target -> if (menu.carried.isEmpty) {
            val key = menu.filterKeys[target.first]
            val fallback = text("ghost_hint")
            graphics.renderTooltip(font, key?.let { projection.name(it) } ?: fallback, mouseX, mouseY)
        } }
    }
    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        NexusPanel.draw(graphics, leftPos, topPos, imageWidth, imageHeight, NexusTheme.Background.base, NexusTheme.Border.strong)
        NexusIdentityHeader.draw(graphics, leftPos, topPos, imageWidth, title, Component.empty(), text(if (menu.active) "enabled" else "disabled"), menu.active)
        NexusPanel.draw(graphics, leftPos + 14, topPos + 52, 472, 100, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        NexusTypography.draw(graphics, text("operation"), leftPos + 24, topPos + 65, 330, NexusTheme.Text.primary, 1f)
        graphics.fill(leftPos + 24, topPos + 83, leftPos + 476, topPos + 84, NexusTheme.Border.subtle)
        NexusTypography.draw(graphics, text("redstone_signal." + if (menu.redstonePowered) "high" else "low"), leftPos + 24, topPos + 91, 220, NexusTheme.Text.secondary)
        NexusTypography.draw(graphics, text("status." + menu.status), leftPos + 250, topPos + 91, 226, NexusTheme.Text.secondary)
        if (menu.hasFilters) {
            NexusPanel.draw(graphics, leftPos + 14, topPos + 162, 472, 98, NexusTheme.Background.surface, NexusTheme.Border.subtle)
            NexusTypography.draw(graphics, text("filters"), leftPos + 24, topPos + 176, 240, NexusTheme.Text.primary, 1f)
        }
        // Each slot gets a dark 18 by 18 frame, one pixel larger on each side than the 16 pixel
        // slot.
        menu.slots.forEach { slot -> NexusPanel.draw(graphics, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18, NexusTheme.Background.void, NexusTheme.Border.subtle) }
        // Filter index i is drawn over menu.slots[i], so the filter keys line up with the first
        // slots of the menu; empty filters get a faint filter glyph.
        if (menu.hasFilters) menu.filterKeys.forEachIndexed { index, key -> if (key == null) NexusIcons.draw(graphics, NexusGlyph.FILTER, leftPos + menu.slots[index].x + 3, topPos + menu.slots[index].y + 3, 10, NexusTheme.Text.tertiary) }
        if (menu.hasFilters) NexusTypography.draw(graphics, text("ghost_hint"), leftPos + 24, topPos + 241, 452, NexusTheme.Text.tertiary, 0.75f)
    }
    /** Draws non-item filter resources over their slots. */
    private fun renderResourceFilters(graphics: GuiGraphics) {
        val access = minecraft?.level?.registryAccess() ?: return
        menu.filterKeys.forEachIndexed { index, key ->
            if (key == null || key.type == ResourceTypeId.ITEM) return@forEachIndexed
            // Fluid keys are decoded into a FluidStack; any other type is passed an empty fluid
            // and relies on the visual readout projected from the key.
            NexusResourceIcon.draw(graphics, ItemStack.EMPTY, if (key.type == ResourceTypeId.FLUID) FluidResourceCodec(access).stack(key) else FluidStack.EMPTY, leftPos + menu.slots[index].x, topPos + menu.slots[index].y, "", ResourceVisualReadout.project(key))
        }
    }
    /**
     * Left empty so the default title and inventory labels are not drawn over the custom header.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {}
    /**
     * Every on-screen string shares the transfer-screen translation prefix, so keys such as
     * "redstone.high" or "status." plus the menu's status resolve under it.
     */
    private fun text(key: String): MutableComponent = Component.translatable("gui.nexus_storage.transfer." + key)
}
