package dev.caltalin.infrastructure.menu

import dev.caltalin.infrastructure.block.ServerBlockEntity

/** Orders server block entities by their network id. */
class TerminalDeviceServerOrder : Comparator<ServerBlockEntity> {
    /**
     * Ascending by network id; equal ids tie.
     */
    override fun compare(a: ServerBlockEntity, b: ServerBlockEntity): Int =
        compareValues(a.networkId, b.networkId)
}
