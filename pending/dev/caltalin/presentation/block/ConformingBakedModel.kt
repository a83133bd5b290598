// Pending placeholder for src/main/java/dev/caltalin/presentation/block/ConformingBakedModel.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.block

import net.neoforged.neoforge.client.event.ModelEvent

class ConformingBakedModel {
    companion object {
        fun register(event: ModelEvent.ModifyBakingResult) = Unit
    }
}
