// Pending placeholder for src/main/java/dev/caltalin/presentation/creature/CreatureAreaRenderer.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.creature

import dev.caltalin.infrastructure.creature.CreatureDeviceBlockEntity
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer

internal class CreatureAreaRenderer : BlockEntityRenderer<CreatureDeviceBlockEntity>
