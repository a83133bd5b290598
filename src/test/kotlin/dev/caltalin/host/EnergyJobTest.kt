/*
 * Tests how power reaches a storage network. The first test builds a network with no source and
 * expects NO_ENERGY from both the server's hardware session and the storage access resolved at the
 * terminal. It then places a creative energy source and expects READY and ONLINE, a flow of 24 and
 * stored energy. The second test uses energy commands on block faces, the way another mod's cable
 * would, to pull from a solar generator and push into the controller, and checks which faces
 * answer.
 */
package dev.caltalin.host

import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.hardware.ServerHardwareSession
import dev.caltalin.infrastructure.network.ServerStatus
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.WorldStorageAccess
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.io.TempDir

class EnergyJobTest {
    @Test
    fun `a network without power reports no energy until the creative source feeds its controller`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        listOf("controller", "cable 4", "terminal", "server", "creative_energy_source",
            "board_compact", "nx_8k", "memory_64k", "flash_4k", "link_256", "psu_24").forEach { host.run("give nexus_storage:$it") }
        listOf(
            "mode creative", "place 0 4 4", "select 1", "place 1 4 4", "place 1 4 5", "place 2 4 5", "place 3 4 5",
            "select 2", "place 2 4 4", "select 3", "place 3 4 4",
            "use 3 4 4", "shift 32", "shift 33", "shift 34", "shift 35", "shift 0", "shift 1", "close", "tick 5",
        ).forEach(host::run)
        val server = (host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).record()!!
        // Resolves the network from the terminal's position 2 4 4 on each call, so the status is
        // read fresh after each command.
        fun storage() = WorldStorageAccess(host.level, BlockPos(2, 4, 4)).resolve().stamp.status
        assertEquals(ServerStatus.NO_ENERGY, ServerHardwareSession.status(server))
        // With no source placed, 5 ticks after building, both views report NO_ENERGY.
        assertEquals(StorageStatus.NO_ENERGY, storage())

        listOf("select 4", "place 0 4 5", "tick 20").forEach(host::run)
        assertEquals(ServerStatus.READY, ServerHardwareSession.status(server))
        assertEquals(StorageStatus.ONLINE, storage())
        // flow takes the current game time, so it is read at host.level.gameTime; its first value
        // is 24 after 20 ticks with the source in place.
        assertEquals(24L, server.power.flow(host.level.gameTime).first)
        assertTrue(server.power.energy.stored > 0)
        host.stop()
        assertTrue("error" !in output.toString(), output.toString())
    }

    @Test
    fun `another mod's cable pulls FE from a solar generator and pushes it into the controller's back face, not its side`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        // Runs a command and returns the first line printed after its last echo "> line", so
        // earlier runs of the same text do not match.
        fun answer(line: String) = host.run(line).let { output.toString().substringAfterLast("> $line\n").lineSequence().first() }
        listOf("controller", "cable 4", "terminal", "server", "board_compact", "nx_8k", "memory_64k", "flash_4k", "link_256", "psu_24")
            .forEach { host.run("give nexus_storage:$it") }
        // Sets the world time to 6000, noon in Minecraft's day cycle, before the solar generator
        // is placed.
        listOf(
            "mode creative", "time 6000", "place 0 4 4", "select 1", "place 1 4 4", "place 1 4 5", "place 2 4 5", "place 3 4 5",
            "select 2", "place 2 4 4", "select 3", "place 3 4 4",
            "use 3 4 4", "shift 31", "shift 32", "shift 33", "shift 34", "shift 35", "shift 0", "close",
            "give nexus_storage:solar_generator", "select 4", "place 3 4 0", "tick 100",
        ).forEach(host::run)
        val server = (host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).record()!!
        // After 100 ticks the generator alone at 3 4 0 has still not powered the server; power
        // reaches the controller only through the energy commands below.
        assertEquals(ServerStatus.NO_ENERGY, ServerHardwareSession.status(server))

        // The generator gives energy only on its east face, not its north face.
        assertEquals("no energy storage", answer("energy 3 4 0 north extract 24"))
        assertEquals("24", answer("energy 3 4 0 east extract 24"))
        // The controller takes energy only on its south face, not its east face.
        assertEquals("no energy storage", answer("energy 0 4 4 east insert 24"))
        assertEquals("24", answer("energy 0 4 4 south insert 24"))
        assertEquals(ServerStatus.READY, ServerHardwareSession.status(server))
        // Of the 24 inserted, 7 are gone by this read, leaving 17 stored.
        assertEquals(24L - 7L, server.power.energy.stored)
        host.stop()
        assertTrue("error" !in output.toString(), output.toString())
    }
}
