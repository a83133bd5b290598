// Pending placeholder for src/main/java/dev/caltalin/presentation/monitoring/MonitorPanelRenderer.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.monitoring

import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer

class MonitorPanelRenderer : BlockEntityRenderer<MonitorPanelBlockEntity>, AutoCloseable {
    override fun close() = Unit
}
