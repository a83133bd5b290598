/*
 * Wires the client side of the solar generator into the mod event bus and the global NeoForge bus.
 * It loads the solar shaders, registers a block entity renderer that reads those shaders through
 * suppliers, registers the menu screen, and gives every solar tier item a renderer that draws a
 * cached block entity preview. The active block entity renderer is kept in a field, so it can be
 * closed on logout or shutdown and so the level render stages can bracket its per-frame work with
 * beginFrame and finishFrame.
 */
package dev.caltalin.presentation.solar

import com.mojang.blaze3d.vertex.PoseStack
import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.solar.SolarGeneratorBlockEntity
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.ShaderInstance
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModList
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent
import net.neoforged.neoforge.client.event.RegisterShadersEvent
import net.neoforged.neoforge.client.event.RenderLevelStageEvent
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.GameShuttingDownEvent
import org.lwjgl.opengl.GL

class SolarClient(
    bus: IEventBus,
) {
    /**
     * Both shaders stay null when they are not registered; the renderer reads them through
     * suppliers, so it sees a null or a reloaded instance at draw time.
     */
    private var shader: ShaderInstance? = null
    private var instancedShader: ShaderInstance? = null
    /**
     * Holds the last renderer the factory built; the frame and shutdown listeners act only on this
     * one.
     */
    private var renderer: SolarGeneratorRenderer? = null

    init {
        // With the iris mod present no shader is registered, so both shader fields stay null.
        bus.addListener(RegisterShadersEvent::class.java) { event ->
            if (ModList.get().isLoaded("iris")) return@addListener
            event.registerShader(
                ShaderInstance(
                    event.resourceProvider,
                    ResourceLocation.fromNamespaceAndPath("nexus_storage", "solar"),
                    SolarVertexFormat.format,
                ),
            ) { shader = it }
            // The instanced variant is registered only when the context reports OpenGL 3.3
            // support; otherwise instancedShader stays null while the plain shader is still set.
            if (GL.getCapabilities().OpenGL33) event.registerShader(
                ShaderInstance(
                    event.resourceProvider,
                    ResourceLocation.fromNamespaceAndPath("nexus_storage", "solar_instanced"),
                    SolarVertexFormat.format,
                ),
            ) { instancedShader = it }
        }
        bus.addListener(EntityRenderersEvent.RegisterRenderers::class.java) { event ->
            event.registerBlockEntityRenderer(NexusBlockEntities.solarGenerator.get()) {
                // The factory can run again, for example when renderers are rebuilt, so the
                // previous renderer is closed before it is replaced.
                renderer?.close()
                SolarGeneratorRenderer({ shader }, { instancedShader }).also { renderer = it }
            }
        }
        bus.addListener(RegisterMenuScreensEvent::class.java) { event ->
            event.register(NexusMenus.solarGenerator.get(), ::SolarGeneratorScreen)
        }
        bus.addListener(RegisterClientExtensionsEvent::class.java) { event ->
            val renderer = lazy { SolarItemRenderer() }
            // Each SolarTier id is looked up as an item in the nexus_storage namespace, so each
            // tier needs an item registered under that id.
            val items = SolarTier.entries.map {
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("nexus_storage", it.id))
            }.toTypedArray()
            event.registerItem(
                object : IClientItemExtensions {
                    override fun getCustomRenderer() = renderer.value
                },
                *items,
            )
        }
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut::class.java) { renderer?.close() }
        NeoForge.EVENT_BUS.addListener(GameShuttingDownEvent::class.java) { renderer?.close() }
        // beginFrame runs at the AFTER_ENTITIES stage and finishFrame at AFTER_BLOCK_ENTITIES; no
        // frame work happens before a renderer exists.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent::class.java) { event ->
            when (event.stage) {
                RenderLevelStageEvent.Stage.AFTER_ENTITIES -> renderer?.beginFrame()
                RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES -> renderer?.finishFrame()
                else -> Unit
            }
        }
    }

    private class SolarItemRenderer : BlockEntityWithoutLevelRenderer(
        Minecraft.getInstance().blockEntityRenderDispatcher,
        Minecraft.getInstance().entityModels,
    ) {
        /**
         * One preview block entity per block, built at the origin with the block's default state
         * and reused for every later item render of that block.
         */
        private val previews = mutableMapOf<Block, SolarGeneratorBlockEntity>()

        override fun renderByItem(
            stack: ItemStack,
            transformType: ItemDisplayContext,
            poseStack: PoseStack,
            buffer: MultiBufferSource,
            packedLight: Int,
            packedOverlay: Int,
        ) {
            // Stacks whose item is not a BlockItem draw nothing.
            val block = (stack.item as? BlockItem)?.block ?: return
            val preview = previews.getOrPut(block) {
                SolarGeneratorBlockEntity(BlockPos.ZERO, block.defaultBlockState())
            }
            Minecraft.getInstance().blockEntityRenderDispatcher.renderItem(
                preview,
                poseStack,
                buffer,
                packedLight,
                packedOverlay,
            )
        }
    }
}
