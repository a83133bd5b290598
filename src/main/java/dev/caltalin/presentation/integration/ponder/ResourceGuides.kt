/*
 * Scripts the port and solar guide scenes. The private port helper builds the network layout plus
 * a cable run, an east-facing port at (6,1,5) and a chest at (7,1,5). importer, exporter and
 * control start from it, so all three scenes open with the same layout and "port_face" message.
 * solar instead swaps the block south of the controller for a generator and edits its block entity
 * data.
 */
package dev.caltalin.presentation.integration.ponder

import dev.caltalin.infrastructure.solar.SolarGeneratorBlockEntity
import net.createmod.ponder.api.PonderPalette
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

internal object ResourceGuides {
    /**
     * Returns the port position first and the chest position second. Callers destructure in that
     * order.
     */
    private fun port(g: GuideScene, id: String): Pair<BlockPos, BlockPos> {
        InfrastructureGuides.network(g)
        g.cable(5, 1, 4)
        g.cable(5, 1, 5)
        val port = g.block(id, 6, 1, 5, Direction.EAST)
        val chest = g.block("minecraft:chest", 7, 1, 5)
        g.say("port_face", port)
        return port to chest
    }

    fun importer(g: GuideScene) {
        // Items move chest → server here; exporter reverses this to server → chest.
        val (port, chest) = port(g, "importer")
        g.item("minecraft:iron_ingot", chest)
        g.flow(ItemStack(Items.IRON_INGOT), chest, InfrastructureGuides.server)
        g.say("importer_all", port)
        g.item("minecraft:iron_ingot", port)
        g.say("port_ghost", port)
        g.say("importer_full", InfrastructureGuides.server, PonderPalette.RED)
    }

    fun exporter(g: GuideScene) {
        val (port, chest) = port(g, "exporter")
        g.say("exporter_empty", port, PonderPalette.RED)
        g.item("minecraft:iron_ingot", port)
        g.say("port_ghost", port)
        g.flow(ItemStack(Items.IRON_INGOT), InfrastructureGuides.server, chest)
        g.say("exporter_reserved", chest, PonderPalette.GREEN)
    }

    fun control(g: GuideScene) {
        // Only the port is needed. The redstone block at (6,1,4) is one step north of the port at
        // (6,1,5). It is removed and placed again to stage a second signal for the pulse message.
        val port = port(g, "importer").first
        g.say("port_enabled", port)
        g.block("minecraft:redstone_block", 6, 1, 4)
        g.say("port_redstone", port)
        g.remove(BlockPos(6, 1, 4))
        g.block("minecraft:redstone_block", 6, 1, 4)
        g.say("port_pulse", port)
        g.say("port_wifi", port)
    }

    fun solar(g: GuideScene) {
        InfrastructureGuides.network(g)
        // The controller's south neighbour is cleared before the generator is placed at (2,1,4).
        val pos = InfrastructureGuides.controller.south()
        g.remove(pos)
        val solar = g.block("solar_generator", 2, 1, 4, Direction.SOUTH)
        g.say("solar_socket", InfrastructureGuides.controller)
        // Show the generator in its already-expanded state.
        g.scene.world().modifyBlockEntityNBT(
            g.util.select().position(solar), SolarGeneratorBlockEntity::class.java,
        ) {
            it.putBoolean("expanded", true)
            it.putDouble("initial", 1.0)
            it.putLong("started", 0L)
        }
        g.say("solar_sky", solar)
        // The stone at (2,3,4) is two blocks above the generator at (2,1,4), directly over it. It
        // is removed again before the tier message.
        val obstruction = g.block("minecraft:stone", 2, 3, 4)
        g.say("solar_obstacle", obstruction, PonderPalette.RED)
        g.remove(obstruction)
        g.say("solar_tiers", solar)
    }
}
