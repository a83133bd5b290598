/*
 * Scripts three guide scenes by calling GuideScene helpers in a fixed order, so the narration
 * follows the order of the calls. materials builds its own layout. supplies and access first call
 * InfrastructureGuides.network and then anchor their steps at that object's server and controller
 * positions, so the network has to be built before those positions are used.
 */
package dev.caltalin.presentation.integration.ponder

import net.createmod.ponder.api.PonderPalette
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/** Material, automation and ownership/security workflows. */
internal object ProgressionGuides {
    /**
     * Three ores go in a row at x = 2, 4 and 6 on z = 2, with the wafer processor at (2,1,5). Each
     * item and message is anchored at the ore or processor it concerns, and the last message
     * returns to the scheelite ore.
     */
    fun materials(g: GuideScene) {
        val fluorite = g.block("fluorite_ore", 2, 1, 2)
        val scheelite = g.block("scheelite_ore", 4, 1, 2)
        val tantalite = g.block("tantalite_ore", 6, 1, 2)
        g.say("materials_sources", fluorite)
        g.item("calibrated_optic", fluorite)
        g.say("materials_optics", fluorite)
        g.item("tungsten_contact", scheelite)
        g.item("dense_capacitor", tantalite)
        g.say("materials_metals", tantalite)
        val processor = g.block("wafer_processor", 2, 1, 5)
        g.item("purified_silicon", processor)
        g.say("materials_chain", processor)
        g.item("lithography_film", processor)
        g.say("materials_endgame", processor, PonderPalette.GREEN)
        g.say("materials_old_world", scheelite)
    }

    /**
     * Continues the network with a cable at (5,1,4), an east-facing external_interface at (6,1,4)
     * and a furnace at (7,1,4). Ore and coal flow from server to furnace, the ingot flows back,
     * and the final message uses the red palette.
     */
    fun supplies(g: GuideScene) {
        InfrastructureGuides.network(g)
        g.cable(5, 1, 4)
        val port = g.block("external_interface", 6, 1, 4, Direction.EAST)
        val furnace = g.block("minecraft:furnace", 7, 1, 4)
        g.flow(ItemStack(Items.IRON_ORE), InfrastructureGuides.server, furnace)
        g.item("minecraft:coal_block", InfrastructureGuides.server)
        g.say("supply_children", port)
        g.flow(ItemStack(Items.COAL), InfrastructureGuides.server, furnace)
        g.say("supply_native", furnace)
        g.flow(ItemStack(Items.IRON_INGOT), furnace, InfrastructureGuides.server)
        g.say("supply_limits", furnace, PonderPalette.RED)
    }

    /**
     * Adds no blocks of its own; (5,1,2) is a bare position in the network layout, not a block
     * placed here.
     */
    fun access(g: GuideScene) {
        InfrastructureGuides.network(g)
        g.say("access_owner", InfrastructureGuides.controller)
        g.say("access_roles", InfrastructureGuides.controller)
        g.say("access_revoke", BlockPos(5, 1, 2))
        g.say("access_legacy", InfrastructureGuides.controller, PonderPalette.RED)
    }
}
