package dev.caltalin.infrastructure.menu

import dev.caltalin.infrastructure.block.ServerBlockEntity

/** Orders server block entities by their network id. */
class TerminalDeviceSessionServersInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as ServerBlockEntity).networkId, (b as ServerBlockEntity).networkId)
}
