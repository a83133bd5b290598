// Pending placeholder for src/main/java/dev/caltalin/presentation/block/IndustrialVertexFormat.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.DefaultVertexFormat
import com.mojang.blaze3d.vertex.VertexFormat

internal object IndustrialVertexFormat {
    val format: VertexFormat = DefaultVertexFormat.NEW_ENTITY
}
