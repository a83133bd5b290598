package dev.caltalin.host

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.minecraft.client.Minecraft

/**
 * Starts the host with the network of host/example.txt (controller, creative source, cables, terminal at 2 4 4 and a
 * server with its hardware at 3 4 4), gives [items] and deposits those in hotbar slots 5-8 at the terminal, left open;
 * with [screens], on Dev's screens.
 */
fun productionNetwork(world: Path, vararg items: String, out: PrintStream = PrintStream(OutputStream.nullOutputStream()), screens: Boolean = false): NexusHost =
    NexusHost.start(world, out, screens = screens).also { host ->
        (listOf("controller", "creative_energy_source", "cable 16", "terminal", "server").map { "give nexus_storage:$it" } +
            listOf("board_compact", "nx_8k", "memory_64k", "flash_4k", "link_256", "psu_24").map { "give nexus_storage:$it" } +
            listOf("mode creative", "place 0 4 4", "select 1", "place 0 4 5", "select 2", "place 1 4 4", "place 1 4 5",
                "place 2 4 5", "place 3 4 5", "select 3", "place 2 4 4", "select 4", "place 3 4 4",
                "use 3 4 4", "shift 32", "shift 33", "shift 34", "shift 35", "shift 0", "shift 1", "tick 20", "close") +
            items.map { "give $it" } + listOf("use 2 4 4", "shift 32", "shift 33", "shift 34", "shift 35")
        ).forEach(host::run)
    }

/** The terminal the client has open. */
val terminal get() = Minecraft.getInstance().player!!.containerMenu as NexusTerminalMenu
