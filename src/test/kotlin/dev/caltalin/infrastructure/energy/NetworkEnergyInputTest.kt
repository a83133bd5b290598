/*
 * Starts a game host lazily for each test, with a controller at 0 4 4, a cable path and two
 * servers at 2 4 4 and 3 4 4. The tests then query the NeoForge energy capability on the
 * controller's faces. They check which face exposes it, how received FE is split between the
 * servers by position, limited by each server's supply per tick, and how a creative energy source
 * behaves. The host must be started before the first capability query, so each test touches it
 * through inlet or server.
 */
package dev.caltalin.infrastructure.energy

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.persistence.ServerRecord
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.Blocks
import net.neoforged.neoforge.capabilities.Capabilities
import org.junit.jupiter.api.io.TempDir

/** FE offered to a controller (0 4 4, facing north) as a neighbouring block of another mod offers it. */
class NetworkEnergyInputTest {
    @TempDir
    lateinit var world: Path
    /**
     * Lazy, so the TempDir world is injected before the host starts; the gives come in the order
     * controller, cable, server, source, matching the select indexes used later, so cables fill 1
     * 4 4 to 3 4 5 and servers 2 4 4 and 3 4 4.
     */
    private val host by lazy {
        NexusHost.start(world, PrintStream(OutputStream.nullOutputStream())).apply {
            listOf("mode creative", "give nexus_storage:controller", "give nexus_storage:cable", "give nexus_storage:server",
                "give nexus_storage:creative_energy_source", "place 0 4 4", "select 1", "place 1 4 4", "place 1 4 5",
                "place 2 4 5", "place 3 4 5", "select 2", "place 2 4 4", "place 3 4 4").forEach(::run)
        }
    }
    private val controller = BlockPos(0, 4, 4)

    /**
     * Reading host here starts it even for a test that never used it, and each test gets its own
     * host.
     */
    @AfterTest
    fun stop() = host.stop()

    /**
     * The double bang fails the test at once if the block entity has no record yet.
     */
    private fun server(x: Int): ServerRecord = (host.level.getBlockEntity(BlockPos(x, 4, 4)) as ServerBlockEntity).record()!!

    /** Installs a complete server with a 24 FE/t power supply, as the quick install does. */
    private fun ServerRecord.assemble() = listOf("board_compact", "nx_8k", "memory_64k", "flash_4k", "link_256", "psu_24").forEach { name ->
        val key = ResourceKey(ResourceTypeId.ITEM, "nexus_storage:$name")
        // Each part goes into the first bay whose changeProblem is null for that key, and first
        // throws if no bay accepts it, so parts that depend on others must come after them in the
        // list.
        change(availableBays().first { changeProblem(it, key) == null }, key)
    }

    /**
     * SOUTH is the default because it is the only face expected to return a capability.
     */
    private fun inlet(face: Direction = Direction.SOUTH) = host.level.getCapability(Capabilities.EnergyStorage.BLOCK, controller, face)

    @Test
    fun `only the controller's back takes energy, and only for servers with a power supply`() {
        Direction.entries.filter { it != Direction.SOUTH }.forEach { assertNull(inlet(it), "$it") }
        val inlet = assertNotNull(inlet())
        // With no server assembled, no supply exists, so receive and extract both move 0.
        assertFalse(inlet.canReceive())
        assertEquals(0, inlet.receiveEnergy(1000, false))
        assertEquals(0, inlet.extractEnergy(1000, false))
    }

    @Test
    fun `energy is split over the servers in position order, each up to its supply per tick`() {
        server(2).assemble()
        server(3).assemble()
        val inlet = inlet()!!
        // A simulated receive reports 2 × 24 = 48 and stores nothing.
        assertEquals(48, inlet.receiveEnergy(1000, true))
        assertEquals(0L, server(2).power.energy.stored)
        // Of 30 FE, the server at x = 2 comes first and takes its full 24; the remaining 6 go to
        // the server at x = 3.
        assertEquals(30, inlet.receiveEnergy(30, false))
        assertEquals(24L to 6L, server(2).power.energy.stored to server(3).power.energy.stored)
        // Only 24 − 6 = 18 is left this tick for the second server, after which the inlet takes
        // nothing.
        assertEquals(18, inlet.receiveEnergy(1000, false))
        assertEquals(0, inlet.receiveEnergy(1000, false))
        // After one tick each server again accepts its 24.
        host.run("tick")
        assertEquals(48, inlet.receiveEnergy(1000, false))
    }

    @Test
    fun `the creative source gives energy only while enabled and only in creative mode`() {
        // Slot 3 is the creative source, placed beside the controller at 0 4 5.
        listOf("select 3", "place 0 4 5").forEach(host::run)
        val source = host.level.getCapability(Capabilities.EnergyStorage.BLOCK, BlockPos(0, 4, 5), null)!!
        assertEquals(0, source.receiveEnergy(1000, false))
        // Even asked for Int.MAX_VALUE, one extract yields exactly 1_000_000.
        assertEquals(1_000_000, source.extractEnergy(Int.MAX_VALUE, false))
        // Using the block turns the source off, and a fresh capability lookup then extracts
        // nothing.
        host.run("use 0 4 5")
        assertEquals(0, host.level.getCapability(Capabilities.EnergyStorage.BLOCK, BlockPos(0, 4, 5), null)!!.extractEnergy(1000, false))
        // Slot 3 stays selected, so this tries to place another source in survival mode, and the
        // block stays air.
        listOf("mode survival", "place 0 4 3").forEach(host::run)
        assertEquals(Blocks.AIR, host.level.getBlockState(BlockPos(0, 4, 3)).block)
    }
}
