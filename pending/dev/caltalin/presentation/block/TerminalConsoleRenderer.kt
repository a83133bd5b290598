// Pending placeholder for src/main/java/dev/caltalin/presentation/block/TerminalConsoleRenderer.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.block

import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider

class TerminalConsoleRenderer(context: BlockEntityRendererProvider.Context) : BlockEntityRenderer<NexusNodeBlockEntity>
