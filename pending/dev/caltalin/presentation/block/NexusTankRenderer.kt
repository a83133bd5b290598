// Pending placeholder for src/main/java/dev/caltalin/presentation/block/NexusTankRenderer.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.block

import dev.caltalin.infrastructure.tank.NexusTankBlockEntity
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer

internal class NexusTankRenderer : BlockEntityRenderer<NexusTankBlockEntity>
