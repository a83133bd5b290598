// Pending placeholder for src/main/java/dev/caltalin/presentation/block/IndustrialMachineRenderer.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.block

import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import net.minecraft.client.renderer.ShaderInstance
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider

class IndustrialMachineRenderer(context: BlockEntityRendererProvider.Context, program: () -> ShaderInstance?) :
    BlockEntityRenderer<IndustrialMachineBlockEntity>, AutoCloseable {
    override fun close() = Unit
}
