/*
 * Tests ServerHardware's bay rules and specification totals, and ServerCompute's power and compute
 * credit. A server is a list of bays indexed like ServerHardware.bays. Bay 0 holds the
 * motherboard, whose slot counts and maximum generation limit the other parts. describe() sums the
 * parts into a ServerSpecification. ServerCompute.tick powers the server from the available energy
 * and, when active, buys credit that dispatch() spends per operation.
 */
package dev.caltalin.domain.hardware

import dev.caltalin.api.hardware.DriveIo
import dev.caltalin.api.hardware.HardwareDefinition
import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.api.hardware.HardwareProfile
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.item
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ServerHardwareTest {
    private fun part(name: String, definition: HardwareDefinition) = InstalledHardware(item(name), definition)

    private val board = part(
        "board",
        HardwareDefinition(
            HardwareKind.MOTHERBOARD, HardwareProfile(maximumGeneration = 2), idlePower = 10,
            slots = mapOf(HardwareKind.CPU to 2, HardwareKind.RAM to 2, HardwareKind.DRIVE to 1, HardwareKind.NIC to 1, HardwareKind.PSU to 1),
        ),
    )
    private val cpu = part("cpu", HardwareDefinition(HardwareKind.CPU, idlePower = 5, computePower = 100, operationCost = 20))
    private val ram = part("ram", HardwareDefinition(HardwareKind.RAM, idlePower = 1, memory = 1024))
    private val drive = part(
        "drive",
        HardwareDefinition(HardwareKind.DRIVE, HardwareProfile(io = DriveIo(100, 50, 8)), idlePower = 2, capacities = mapOf(ResourceTypeId.ITEM to 1000L)),
    )
    private val nic = part("nic", HardwareDefinition(HardwareKind.NIC, HardwareProfile(networkBandwidth = 500), idlePower = 3))
    private fun psu(supply: Long) = part("psu", HardwareDefinition(HardwareKind.PSU, supplyPower = supply))

    /**
     * Builds a bay list of the real bay count, with the given parts at their indices and every
     * other bay null.
     */
    private fun server(vararg parts: Pair<Int, InstalledHardware>): List<InstalledHardware?> =
        MutableList<InstalledHardware?>(ServerHardware.bays.size) { null }.also { bays -> parts.forEach { (bay, part) -> bays[bay] = part } }

    @Test
    fun `bays accept the motherboard first, then parts of their kind within its limits`() {
        val empty = server()
        assertFalse(ServerHardware.accepts(empty, 1, cpu))
        assertTrue(ServerHardware.accepts(empty, 0, board))

        val boarded = server(0 to board)
        assertTrue(ServerHardware.accepts(boarded, 1, cpu))
        assertFalse(ServerHardware.accepts(boarded, 2, cpu)) // RAM bay
        val nextGeneration = part("cpu3", HardwareDefinition(HardwareKind.CPU, HardwareProfile(generation = 3), computePower = 1, operationCost = 20))
        // Generation 3 exceeds the board's maximumGeneration of 2.
        assertFalse(ServerHardware.accepts(boarded, 1, nextGeneration))
        assertFalse(ServerHardware.accepts(server(0 to board, 2 to ram, 3 to ram), 9, ram)) // two RAM slots only
        val otherCpu = part("cpu_b", HardwareDefinition(HardwareKind.CPU, computePower = 100, operationCost = 30))
        assertFalse(ServerHardware.accepts(server(0 to board, 1 to cpu), 8, otherCpu)) // CPUs must match
        assertTrue(ServerHardware.accepts(server(0 to board, 1 to cpu), 8, cpu))
        assertFalse(ServerHardware.accepts(server(0 to board, 1 to cpu), 0, null)) // board removed only when alone
    }

    private val assembled = server(0 to board, 1 to cpu, 2 to ram, 4 to drive, 6 to nic, 7 to psu(150))

    @Test
    fun `specification totals the installed parts`() {
        // The idle power of 21 is 10 (board) + 5 (CPU) + 1 (RAM) + 2 (drive) + 3 (NIC). The other
        // values are taken from the parts as defined above.
        assertEquals(
            ServerSpecification(true, 21, 100, 20, 1024, 150, mapOf(ResourceTypeId.ITEM to 1000L), 100, 50, 8, 500),
            ServerHardware.describe(assembled),
        )
        assertEquals(100, ServerHardware.describe(assembled).availableComputePower)
        // A supply of 71 leaves 71 − 21 = 50 after idle power. With 150 the remainder is 129, so
        // the CPU's 100 was the limit.
        assertEquals(50, ServerHardware.describe(server(0 to board, 1 to cpu, 2 to ram, 4 to drive, 6 to nic, 7 to psu(71))).availableComputePower)
        val withoutPsu = ServerHardware.describe(server(0 to board, 1 to cpu, 2 to ram, 4 to drive, 6 to nic))
        assertFalse(withoutPsu.complete)
        assertEquals(0, withoutPsu.availableComputePower)
    }

    @Test
    fun `powered server prepays compute credit that dispatches operations`() {
        val spec = ServerHardware.describe(assembled)
        val compute = ServerCompute()

        // An active tick draws the idle 21 plus the full compute of 100.
        assertEquals(HardwarePower(true, 21 + 100), compute.tick(spec, active = true, availableEnergy = 1000))
        // The 100 credit at an operation cost of 20 pays for five dispatches, and the sixth fails.
        assertEquals(listOf(true, true, true, true, true, false), List(6) { compute.dispatch(spec) })
        // An inactive tick draws only idle power and buys no credit, so nothing replaces the spent
        // 100.
        assertEquals(HardwarePower(true, 21), compute.tick(spec, active = false, availableEnergy = 1000))
        assertEquals(0, compute.credit)
    }

    @Test
    fun `server without enough energy or parts stays unpowered`() {
        val spec = ServerHardware.describe(assembled)
        val compute = ServerCompute(credit = 100)

        // 120 energy is below the 121 an active tick needs, so the server stays off, draws
        // nothing, and cannot dispatch despite the prepaid credit.
        assertEquals(HardwarePower(false, 0), compute.tick(spec, active = true, availableEnergy = 120))
        assertFalse(compute.dispatch(spec))
        // An incomplete specification stays unpowered however much energy there is.
        assertEquals(HardwarePower(false, 0), compute.tick(spec.copy(complete = false), active = true, availableEnergy = 1000))
    }
}
