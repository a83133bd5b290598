/*
 * Sorts server block entities ascending by networkId through compareValues; entities that share a
 * networkId compare as equal.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.infrastructure.block.ServerBlockEntity
import kotlin.comparisons.compareValues

class NetworkFabricServerOrder : Comparator<ServerBlockEntity> {
    override fun compare(a: ServerBlockEntity, b: ServerBlockEntity): Int =
        compareValues(a.networkId, b.networkId)
}
