/*
 * Client-only entry point that hooks every client feature onto the mod event bus and the NeoForge
 * game bus as soon as the mod is constructed. It keeps the most recently built monitor,
 * information-panel and industrial renderers, plus the industrial shader, in fields so later
 * events can reach them. Each renderer factory closes the instance it replaces before storing the
 * new one. Resource reloads, logging out and game shutdown all release GPU resources through these
 * fields. The industrial renderer never copies the shader; it reads the field each time through a
 * lambda.
 */
package dev.caltalin.presentation.client

import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.presentation.block.ConformingBakedModel
import dev.caltalin.presentation.block.IndustrialItemRenderer
import dev.caltalin.presentation.block.IndustrialMachineRenderer
import dev.caltalin.presentation.block.IndustrialVertexFormat
import dev.caltalin.presentation.block.NexusTankRenderer
import dev.caltalin.presentation.block.TerminalConsoleRenderer
import dev.caltalin.presentation.creature.CreatureAreaRenderer
import dev.caltalin.presentation.creature.CreatureScreen
import dev.caltalin.presentation.creature.CreatureVisuals
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.integration.ponder.NexusPonderPlugin
import dev.caltalin.presentation.monitoring.MonitorEditorScreen
import dev.caltalin.presentation.monitoring.MonitorPanelRenderer
import dev.caltalin.presentation.signage.InformationPanelRenderer
import dev.caltalin.presentation.signage.InformationPanelScreen
import dev.caltalin.presentation.solar.SolarClient
import dev.caltalin.presentation.terminal.NetworkControllerScreen
import dev.caltalin.presentation.terminal.NexusTerminalScreen
import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.terminal.TransferPortScreen
import dev.caltalin.presentation.theme.NexusFonts
import net.createmod.ponder.foundation.PonderIndex
import net.minecraft.client.renderer.ShaderInstance
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModContainer
import net.neoforged.fml.ModList
import net.neoforged.fml.common.Mod
import net.neoforged.fml.config.ModConfig
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.ModelEvent
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent
import net.neoforged.neoforge.client.event.RegisterShadersEvent
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.GameShuttingDownEvent
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent

/** Registers every client-side hook in one place. */
@Mod(value = "nexus_storage", dist = [Dist.CLIENT])
class CaltaLinClient(modBus: IEventBus, container: ModContainer) {
    /**
     * Each renderer field stays null until its block entity renderer factory first runs; ?.close()
     * calls made before then do nothing.
     */
    private var panelRenderer: MonitorPanelRenderer? = null
    private var informationRenderer: InformationPanelRenderer? = null
    /**
     * Set only by the registerShader callback, so it stays null when shader registration returns
     * early or before shaders load.
     */
    private var industrialProgram: ShaderInstance? = null
    private var industrialRenderer: IndustrialMachineRenderer? = null
    init {
        NeoForge.EVENT_BUS.addListener<ItemTooltipEvent>(MachineCompatibilityTooltip::append)
        CreatureVisuals.register()
        SolarClient(modBus)
        // enqueueWork defers adding the Ponder plugin to the main thread instead of the parallel
        // setup phase.
        modBus.addListener<FMLClientSetupEvent> { it.enqueueWork { PonderIndex.addPlugin(NexusPonderPlugin()) } }
        modBus.addListener(::registerScreens)
        modBus.addListener<RegisterClientReloadListenersEvent> { event ->
            event.registerReloadListener(ResourceManagerReloadListener {
                // On every resource reload, fonts reload first, then the current information
                // renderer is closed, then icons reload from the new resource manager passed in as
                // it.
                NexusFonts.reload(); informationRenderer?.close(); NexusIcons.reload(it)
            })
        }
        modBus.addListener(::registerRenderers)
        modBus.addListener(::registerItemRenderers)
        modBus.addListener(::registerShaders)
        modBus.addListener<ModelEvent.ModifyBakingResult>(ConformingBakedModel::register)
        // Shared by logout and shutdown so both release the same set of renderers and icons.
        val closeGpuResources = {
            industrialRenderer?.close(); panelRenderer?.close(); informationRenderer?.close()
            NexusIcons.close()
        }
        // Logging out closes the renderers, but the fields keep pointing at the closed instances
        // until a factory replaces them.
        NeoForge.EVENT_BUS.addListener<ClientPlayerNetworkEvent.LoggingOut> { closeGpuResources() }
        NeoForge.EVENT_BUS.addListener<GameShuttingDownEvent> { closeGpuResources() }
        // The CLIENT config type keeps TerminalPreferences out of server-side configs.
        container.registerConfig(ModConfig.Type.CLIENT, TerminalPreferences.spec)
    }
    /** Registers the industrial machine shader; skipped when Iris is loaded. */
    private fun registerShaders(event: RegisterShadersEvent) {
        // Returning here means the callback below never runs and industrialProgram remains null.
        if (ModList.get().isLoaded("iris")) return
        // The callback hands back the loaded instance, which the industrial renderer lambda then
        // sees on its next read.
        event.registerShader(
            ShaderInstance(
                event.resourceProvider,
                ResourceLocation.fromNamespaceAndPath("nexus_storage", "industrial"),
                IndustrialVertexFormat.format
            )
        ) { industrialProgram = it }
    }
    private fun registerItemRenderers(event: RegisterClientExtensionsEvent) {
        // lazy delays building IndustrialItemRenderer until the first getCustomRenderer call.
        // After that, every industrial item shares that one instance.
        val renderer by lazy { IndustrialItemRenderer() }
        val extensions = object : IClientItemExtensions {
            override fun getCustomRenderer(): IndustrialItemRenderer = renderer
        }
        // One registration covers every value in NexusItems.industrial. An empty map passes no
        // items.
        event.registerItem(extensions, *NexusItems.industrial.values.map { it.get() }.toTypedArray())
    }
    private fun registerRenderers(event: EntityRenderersEvent.RegisterRenderers) {
        // The factory can run again when renderers are rebuilt. For example, on the second call it
        // closes the first InformationPanelRenderer before storing the second.
        event.registerBlockEntityRenderer(NexusBlockEntities.informationPanel.get()) {
            informationRenderer?.close(); InformationPanelRenderer().also { informationRenderer = it }
        }
        event.registerBlockEntityRenderer(NexusBlockEntities.tank.get()) { NexusTankRenderer() }
        event.registerBlockEntityRenderer(NexusBlockEntities.creatureDevice.get()) { CreatureAreaRenderer() }
        // Same close-then-replace rule as the information panel, so only one MonitorPanelRenderer
        // is tracked at a time.
        event.registerBlockEntityRenderer(NexusBlockEntities.monitorPanel.get()) {
            panelRenderer?.close(); MonitorPanelRenderer().also { panelRenderer = it }
        }
        // The { industrialProgram } lambda is read at use time, so the renderer picks up a shader
        // registered after construction.
        event.registerBlockEntityRenderer(NexusBlockEntities.industrial.get()) { context ->
            industrialRenderer?.close(); IndustrialMachineRenderer(context) { industrialProgram }.also { industrialRenderer = it }
        }
        // The constructor reference receives the renderer context directly and is not tracked for
        // cleanup.
        event.registerBlockEntityRenderer(NexusBlockEntities.node.get(), ::TerminalConsoleRenderer)
    }
    /**
     * Each menu type is bound to the screen constructor that opens when the server opens that
     * menu.
     */
    private fun registerScreens(event: RegisterMenuScreensEvent) {
        event.register(NexusMenus.informationPanel.get(), ::InformationPanelScreen)
        event.register(NexusMenus.creatures.get(), ::CreatureScreen)
        event.register(NexusMenus.transferPort.get(), ::TransferPortScreen)
        event.register(NexusMenus.controller.get(), ::NetworkControllerScreen)
        event.register(NexusMenus.terminal.get(), ::NexusTerminalScreen)
        event.register(NexusMenus.monitorEditor.get(), ::MonitorEditorScreen)
    }
}
