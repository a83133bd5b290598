/*
 * Shows a network controller's container screen, where the player can rename the controller or
 * switch to an access editor. Each init builds every widget again, and the access toggle flips
 * editingAccess and calls rebuildWidgets, which runs init again at the other height.
 * updateVisibility then shows only one widget set. Renaming sends the field text, with the menu's
 * container id and session, to the server, and renderBg reads menu.status to show the result line.
 * The viewport is scaled in init and restored in removed.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.domain.network.NetworkNameResult
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.network.ControllerNamePayload
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusIdentityHeader
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusSearchField
import dev.caltalin.presentation.widget.NexusTypography

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.neoforged.neoforge.network.PacketDistributor
import org.lwjgl.glfw.GLFW

class NetworkControllerScreen(
    menu: NetworkControllerMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<NetworkControllerMenu>(menu, inventory, title) {

    private lateinit var name: NexusSearchField
    private lateinit var save: NexusButton
    private lateinit var access: NetworkAccessEditor
    /**
     * Being a field, this survives rebuildWidgets and sets both the panel height and which widget
     * set is visible.
     */
    private var editingAccess = false

    init {
        imageWidth = 500
        imageHeight = 242
    }

    override fun init() {
        // Set before fit and super.init so scaling and centring use the current height: 346 while
        // editing access, 242 otherwise.
        imageHeight = if (editingAccess) 346 else 242
        font = NexusFonts.font
        NexusScreenScale.fit(minecraft!!, imageWidth, imageHeight)
        // super.init() computes leftPos and topPos from width and height, so the
        // scaled viewport is applied before calling it.
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        super.init()
        // Rebuilt on every init at the new leftPos and topPos. The lambda reads menu.accessView at
        // each use rather than once.
        access = NetworkAccessEditor(menu.containerId, menu.session, { menu.accessView }, leftPos, topPos)
        access.widgets.forEach(::addRenderableWidget)
        // Placed at imageHeight - 32, so the toggle sits at y 210 or 314 depending on mode. It is
        // never hidden, so both modes can reach it.
        addRenderableWidget(NexusButton(leftPos + 16, topPos + imageHeight - 32, 150, Component.translatable("gui.nexus_storage.access.title"), NexusGlyph.SHIELD) {
            editingAccess = !editingAccess
            rebuildWidgets()
        })
        name = addRenderableWidget(
            NexusSearchField(font, leftPos + 24, topPos + 83, imageWidth - 48, 48, text("name")).frame(leftPos + 16, topPos + 77, imageWidth - 32, 30),
        )
        // Reset from the menu on every rebuild, so unsaved text is replaced when toggling modes.
        name.setValue(menu.displayName().string)
        save = addRenderableWidget(
            NexusButton(leftPos + imageWidth - 104, topPos + imageHeight - 32, 84, text("rename"), NexusGlyph.RENAME) {
                PacketDistributor.sendToServer(ControllerNamePayload(menu.containerId, menu.session, name.value))
            },
        )
        save.emphasis = true
        // Keeps rename disabled while the field is empty or only whitespace.
        name.setResponder { input -> save.active = input.isNotBlank() }
        updateVisibility()
    }

    private fun updateVisibility() {
        // Both sets stay registered in either mode, and only their visibility changes.
        access.widgets.forEach { it.visible = editingAccess }
        name.visible = !editingAccess
        save.visible = !editingAccess
    }

    /**
     * While editing access, every scroll goes to the editor, whatever the pointer position.
     */
    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean =
        if (editingAccess) access.scroll(vertical) else super.mouseScrolled(mouseX, mouseY, horizontal, vertical)

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        NexusPanel.draw(graphics, leftPos, topPos, imageWidth, imageHeight, NexusTheme.Background.base, NexusTheme.Border.strong)
        NexusIdentityHeader.draw(graphics, leftPos, topPos, imageWidth, title, Component.literal(menu.creator))
        if (editingAccess) {
            access.draw(graphics)
            return
        }
        NexusTypography.draw(graphics, text("name"), leftPos + 16, topPos + 59, 468, NexusTheme.Text.secondary)
        NexusPanel.draw(graphics, leftPos + 16, topPos + 121, imageWidth - 32, 72, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        graphics.drawWordWrap(font, text("ports"), leftPos + 28, topPos + 133, imageWidth - 56, NexusTheme.Text.secondary)
        NexusTypography.draw(graphics, Component.literal(menu.network.toString()), leftPos + 28, topPos + 176, imageWidth - 56, NexusTheme.Text.tertiary, 0.65f)
        // A null status draws nothing. The key comes from the lowercased enum name, so RENAMED
        // reads result.renamed in the success colour and every other value uses the error colour.
        menu.status?.let { status ->
            NexusTypography.draw(
                graphics,
                text("result.${status.name.lowercase()}"),
                leftPos + 16,
                topPos + 218,
                368,
                if (status == NetworkNameResult.RENAMED) NexusTheme.Status.success else NexusTheme.Status.error,
                0.75f,
            )
        }
    }

    override fun removed() {
        super.removed()
        // Undoes the scaling that init applied through fit.
        NexusScreenScale.restore(minecraft!!)
    }

    /**
     * The title is drawn by the header in renderBg, so the default labels are left out.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) = Unit
    override fun keyPressed(key: Int, scan: Int, modifiers: Int): Boolean {
        // The access editor gets first claim on keys in that mode.
        if (editingAccess && access.typing(key, scan, modifiers)) return true
        // A focused name field consumes every key except Escape and Tab, so typed letters such as
        // the inventory key cannot close the screen. Enter presses rename only when it is active.
        if (!editingAccess && name.isFocused && key != GLFW.GLFW_KEY_ESCAPE && key != GLFW.GLFW_KEY_TAB) {
            if (key == GLFW.GLFW_KEY_ENTER && save.active) {
                save.onPress()
                return true
            }
            name.keyPressed(key, scan, modifiers)
            return true
        }
        return super.keyPressed(key, scan, modifiers)
    }
    private fun text(key: String) = Component.translatable("gui.nexus_storage.controller.$key")
}
