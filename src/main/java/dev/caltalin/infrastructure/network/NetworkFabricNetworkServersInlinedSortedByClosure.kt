package dev.caltalin.infrastructure.network

import dev.caltalin.infrastructure.block.ServerBlockEntity
import kotlin.comparisons.compareValues

class NetworkFabricNetworkServersInlinedSortedByClosure<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        compareValues((a as ServerBlockEntity).networkId, (b as ServerBlockEntity).networkId)
}
