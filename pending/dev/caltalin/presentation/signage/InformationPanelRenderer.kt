// Pending placeholder for src/main/java/dev/caltalin/presentation/signage/InformationPanelRenderer.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.signage

import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer

class InformationPanelRenderer : BlockEntityRenderer<InformationPanelBlockEntity>, AutoCloseable {
    override fun close() = Unit
}
