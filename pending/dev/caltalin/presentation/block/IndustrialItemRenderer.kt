// Pending placeholder for src/main/java/dev/caltalin/presentation/block/IndustrialItemRenderer.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.block

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer

class IndustrialItemRenderer : BlockEntityWithoutLevelRenderer()
