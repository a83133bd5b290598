/*
 * Holds nine optional resource keys and an exclude flag, and decides whether a key may pass
 * through a port kind.
 */
package dev.caltalin.domain.resource

import dev.caltalin.api.resource.ResourceKey

data class TransferFilter(
    val entries: List<ResourceKey?> = List(SLOTS) { null },
    val excluding: Boolean = false,
) {
    init {
        require(entries.size == SLOTS)
    }

    fun accepts(
        key: ResourceKey,
        kind: TransferPortKind,
    ): Boolean {
        if (kind == TransferPortKind.EXTERNAL_STORAGE) return true
        val configured = entries.filterNotNull()
        // With no keys set, exporters accept nothing while importers accept everything.
        if (configured.isEmpty()) return kind != TransferPortKind.EXPORTER
        return key in configured != excluding
    }

    companion object {
        const val SLOTS = 9
    }
}
