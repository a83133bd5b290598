/*
 * Builds the Ponder guide scenes for the computing network: the minimum setup, power, controller
 * identity, cable connections, external storage and furnaces. The shared positions controller,
 * server and terminal match the coordinates used in network and minimum, and several scenes call
 * network first and then add to it. Each scene is a fixed sequence of block placements, item
 * displays, item flows and text keyed by the string passed to say.
 */
package dev.caltalin.presentation.integration.ponder

import net.createmod.ponder.api.PonderPalette
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.state.properties.BlockStateProperties

internal object InfrastructureGuides {
    /**
     * These positions repeat the literals in network and minimum, so moving one means changing
     * those literals as well.
     */
    val controller = BlockPos(2, 1, 3)
    val server = BlockPos(4, 1, 2)
    val terminal = BlockPos(6, 1, 2)

    /** Tiny network structure shared by several of the stages below. */
    fun network(g: GuideScene) {
        // The energy source at (2,1,4) is controller.south(), the position later scenes point to
        // and remove.
        g.block("controller", 2, 1, 3)
        g.block("creative_energy_source", 2, 1, 4)
        g.block("server", 4, 1, 2)
        g.block("terminal", 6, 1, 2)
        // The cable runs from x = 3 to x = 6 along z = 3, touching the controller on the west end
        // and running south of both the server at x = 4 and the terminal at x = 6.
        for (x in 3..6) g.cable(x, 1, 3)
    }

    /** Minimal working setup, built up step by step. */
    fun minimum(g: GuideScene) {
        g.block("controller", 2, 1, 3)
        g.say("minimum_controller", controller)
        g.block("server", 4, 1, 2)
        g.cable(3, 1, 3)
        g.cable(4, 1, 3)
        g.item("motherboard", server)
        g.say("minimum_hardware", server)
        // The parts are shown in this order after the motherboard, all on the server position.
        for (id in listOf("processor", "memory", "storage_drive", "network_card", "power_supply")) {
            g.item(id, server)
        }
        // The view turns to reach the power source behind the controller and turns back before the
        // terminal text.
        g.scene.rotateCameraY(135f)
        g.block("creative_energy_source", 2, 1, 4)
        g.say("power_source", controller.south(), PonderPalette.INPUT)
        g.block("terminal", 6, 1, 2)
        g.cable(5, 1, 3)
        g.cable(6, 1, 3)
        g.scene.rotateCameraY(-135f)
        g.item("minecraft:oak_log", terminal)
        g.say("minimum_ready", terminal, PonderPalette.GREEN)
    }

    fun power(g: GuideScene) {
        network(g)
        g.scene.rotateCameraY(150f)
        g.say("power_rear", controller.south(), PonderPalette.INPUT)
        g.item("power_supply", server)
        g.say("power_psu", server)
        // Taking away the source at (2,1,4) shows the paused state; the same block is placed again
        // two steps later.
        g.remove(controller.south())
        g.say("power_pause", controller, PonderPalette.RED)
        g.block("creative_energy_source", 2, 1, 4)
        g.say("power_source", controller.south(), PonderPalette.GREEN)
    }

    fun identity(g: GuideScene) {
        g.block("controller", 2, 1, 3)
        g.item("controller", controller)
        g.say("identity_name", controller)
        // A second controller at the far end of the cable gap; the cables at x = 3 and x = 5 leave
        // x = 4 open, where the cable item is shown.
        val conflict = g.block("controller", 6, 1, 3)
        for (x in listOf(3, 5)) g.cable(x, 1, 3)
        g.item("cable", BlockPos(4, 1, 3))
        g.say("identity_refusal", BlockPos(4, 1, 3), PonderPalette.RED)
        // With the conflicting controller gone, the cable at x = 4 joins the run and the first
        // controller takes it over.
        g.remove(conflict)
        g.cable(4, 1, 3)
        g.say("identity_adopt", controller, PonderPalette.GREEN)
    }

    fun connections(g: GuideScene) {
        for (x in 2..5) g.cable(x, 1, 4)
        g.say("cable_straight", BlockPos(3, 1, 4))
        // A cable above (3,1,4) turns that straight piece into a junction.
        g.cable(3, 2, 4)
        g.say("cable_junction", BlockPos(3, 1, 4))
        // The terminal sits north of the last cable at (5,1,4), so one cable feeds it.
        g.block("terminal", 5, 1, 3)
        g.scene.rotateCameraY(100f)
        g.say("socket_shared", BlockPos(5, 1, 3))
    }

    fun externalStorage(g: GuideScene) {
        network(g)
        // These two cables extend the network south from (5,1,3) to reach the port at (6,1,5).
        g.cable(5, 1, 4)
        g.cable(5, 1, 5)
        // The port faces east toward the chest placed next to it at (7,1,5).
        val port = g.block("external_storage", 6, 1, 5, Direction.EAST)
        val chest = g.block("minecraft:chest", 7, 1, 5)
        g.say("port_face", port)
        g.item("minecraft:iron_ingot", chest)
        g.flow(ItemStack(Items.IRON_INGOT, 16), chest, terminal)
        g.say("external_stock", chest)
        g.say("external_fluids", port)
    }

    fun furnace(g: GuideScene) {
        network(g)
        g.cable(5, 1, 4)
        g.cable(5, 1, 5)
        // Same layout as externalStorage, but the port faces the furnace instead of a chest.
        val port = g.block("external_interface", 6, 1, 5, Direction.EAST)
        val furnace = g.block("minecraft:furnace", 7, 1, 5)
        g.say("furnace_discovery", port)
        g.item("minecraft:coal", furnace)
        g.say("furnace_fuel", furnace)
        g.flow(ItemStack(Items.RAW_IRON), server, furnace)
        // Setting LIT shows the furnace burning between the raw iron going in and the ingot coming
        // out.
        g.scene.world().modifyBlock(
            furnace,
            { it.setValue(BlockStateProperties.LIT, true) },
            false,
        )
        g.say("furnace_real", furnace, PonderPalette.INPUT)
        g.flow(ItemStack(Items.IRON_INGOT), furnace, server)
        g.say("result_storage", terminal, PonderPalette.GREEN)
    }

    fun installedFurnace(g: GuideScene) {
        network(g)
        // The furnace is placed with no cable to it, then removed and shown as an item in the
        // server.
        val furnace = g.block("minecraft:furnace", 7, 1, 5)
        g.say("furnace_install", furnace)
        g.remove(furnace)
        g.item("minecraft:furnace", server)
        g.say("furnace_installed", server)
        // Eight raw iron go from terminal to server and eight ingots come back, one ingot per ore
        // in this scene.
        g.flow(ItemStack(Items.RAW_IRON, 8), terminal, server)
        g.say("furnace_network_energy", server, PonderPalette.INPUT)
        g.flow(ItemStack(Items.IRON_INGOT, 8), server, terminal)
        g.say("furnace_installed_result", terminal, PonderPalette.GREEN)
    }
}
