/*
 * Derives a server's wireless range from the link items it holds.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.persistence.ServerRecord

object WirelessHardware {
    val links = mapOf(
        "link_256" to WirelessRange.LOCAL,
        "link_1k" to WirelessRange.EXTENDED,
        "link_8k" to WirelessRange.REGIONAL,
        "link_64k" to WirelessRange.DIMENSIONAL,
        "interconnect" to WirelessRange.INTERDIMENSIONAL
    )

    /**
     * Skips nulls and ids outside the nexus_storage namespace and looks up the path in links. The
     * range declared last in WirelessRange wins, and a server with no recognised link gives null.
     */
    fun range(server: ServerRecord): WirelessRange? =
        server.items().filterNotNull().mapNotNull { item ->
            item.id.takeIf { it.startsWith("nexus_storage:") }
                ?.substringAfter(':')
                ?.let(links::get)
        }.maxByOrNull(WirelessRange::ordinal)
}
