/*
 * Models a single piece of panel content as text, an item reference, or a data placeholder. Each
 * variant carries a style, a length in editing units, and an estimated byte cost.
 */
package dev.caltalin.domain.signage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

/** One panel content run. */
sealed interface PanelRun {
    val style: PanelStyle
    val length: Int

    data class Text(val value: String, override val style: PanelStyle = PanelStyle()) : PanelRun {
        init {
            require(value.isNotEmpty() && PanelDocument.validText(value))
        }
        /**
         * Counting code points matches how PanelEditing.atoms splits text into units.
         */
        override val length = value.codePointCount(0, value.length)
    }
    data class Item(val key: ResourceKey, val linked: Boolean = false, val caption: Boolean = false, override val style: PanelStyle = PanelStyle(size = 24)) : PanelRun {
        init {
            require(key.type == ResourceTypeId.ITEM && key.components.length <= 8192 && key.id.length <= 256)
        }
        override val length = 1
    }
    data class Data(val datum: PanelDatum, override val style: PanelStyle = PanelStyle()) : PanelRun {
        override val length = 1
    }

    /**
     * Each run costs a fixed 32 plus the UTF-8 size of its payload. For example, Text "héllo"
     * costs 32 + 6 = 38, because é takes two bytes.
     */
    val byteBudget: Int get() = 32 + when (this) {
        is Text -> value.toByteArray().size
        is Item -> listOf(key.type.value, key.id, key.components).sumOf { it.toByteArray().size }
        is Data -> 0
    }
}
