/*
 * Scripts server hardware and drive scenes on top of the layout from InfrastructureGuides.network,
 * anchoring every step at its server.
 */
package dev.caltalin.presentation.integration.ponder

import dev.caltalin.api.hardware.HardwareKind

internal object ServerGuides {
    /**
     * For any kind except MOTHERBOARD, a motherboard is shown first. items must be non-empty or
     * first() throws. A single item still gets the upgrade message. MOTHERBOARD picks the key
     * "hardware_motherboard".
     */
    fun hardware(g: GuideScene, kind: HardwareKind, items: List<String>) {
        InfrastructureGuides.network(g)
        val server = InfrastructureGuides.server
        if (kind != HardwareKind.MOTHERBOARD) {
            g.item("motherboard", server)
            g.say("hardware_first", server)
        }
        g.item(items.first(), server)
        g.say("hardware_${kind.name.lowercase()}", server)
        if (items.size > 1) g.item(items.last(), server)
        g.say("hardware_upgrade", server)
        g.say("hardware_remove", server)
    }

    /**
     * A second server at (1,1,6) gets its own drive, so the transport message points at it rather
     * than at the network's server.
     */
    fun drives(g: GuideScene) {
        InfrastructureGuides.network(g)
        val second = g.block("server", 1, 1, 6)
        g.item("storage_drive", InfrastructureGuides.server)
        g.say("drive_owner", InfrastructureGuides.server)
        g.item("storage_drive", second)
        g.say("drive_transport", second)
        g.say("drive_evacuation", InfrastructureGuides.server)
    }
}
