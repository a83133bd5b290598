/*
 * Tests machines used by crafting jobs: a furnace item installed in the server's bay, and a placed
 * furnace working behind an external interface in machine mode. The first test installs, refuses
 * and removes bay machines, then smelts 2 raw iron with coal supplied by the network. The second
 * keeps a busy machine in the bay while its job runs, and fills the bay to its limit of nine.
 */
package dev.caltalin.host

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.block.ServerBlockEntity
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import org.junit.jupiter.api.io.TempDir

class MachineJobTest {
    @Test
    fun `machine items go into and out of a host's bay, and a furnace beside an interface smelts with supplied fuel`(@TempDir world: Path) {
        val host = productionNetwork(world, "minecraft:raw_iron 2", "minecraft:coal 2")
        // Item ids of the machines listed by the terminal's device, in bay order.
        fun machines() = terminal.device!!.machines.map { BuiltInRegistries.ITEM.getKey(it.item.item).toString() }
        listOf("close", "give minecraft:furnace", "use 3 4 4", "act HOST", "click 32", "act INSTALL_MACHINE").forEach(host::run)
        assertEquals(listOf("minecraft:furnace"), machines())
        listOf("click 27", "act INSTALL_MACHINE").forEach(host::run)
        // The item picked up from slot 27 is refused as a machine, and the refusal shows as the
        // view's error.
        assertEquals("machine_rejected", terminal.view!!.error)
        listOf("click 27", "act REMOVE_MACHINE row=0").forEach(host::run)
        assertEquals(emptyList(), machines())
        // The removed furnace ends up on the cursor.
        assertEquals("minecraft:furnace", BuiltInRegistries.ITEM.getKey(host.player.containerMenu.carried.item).toString())

        // The furnace as a physical machine: the interface in front of it in machine mode, the network supplies the coal.
        listOf(
            "click 32", "close", "give nexus_storage:external_interface", "select 2", "place 3 4 6", "place 4 4 6",
            "select 6", "place 4 4 5", "select 5", "place 4 4 4", "use 4 4 5", "act INTERFACE_MODE", "act INTERFACE_MODE",
            "close", "use 2 4 4", "act CRAFTING", "tick 20", "act PREVIEW row=0 qty=2", "act CONFIRM", "tick 450",
        ).forEach(host::run)
        val stored = AggregatedStorage((host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).storageRecords()).stored()
        // The 2 raw iron became 2 iron ingots and one of the 2 coal was used; mapKeys drops the
        // resource type and keeps only the ids.
        assertEquals(mapOf("minecraft:iron_ingot" to 2L, "minecraft:coal" to 1L), stored.mapKeys { it.key.id })
        host.stop()
    }

    @Test
    fun `a bay keeps a machine while its job runs and takes nine machines at most`(@TempDir world: Path) {
        val host = productionNetwork(world, "minecraft:raw_iron")
        listOf(
            "close", "give minecraft:furnace", "give minecraft:crafting_table 9", "use 3 4 4", "act HOST", "click 32",
            "act INSTALL_MACHINE", "close", "use 2 4 4", "act CRAFTING", "tick 20", "act PREVIEW row=0 qty=1", "act CONFIRM",
            "tick 5", "close", "use 3 4 4", "act HOST", "act REMOVE_MACHINE row=0",
        ).forEach(host::run)
        // The furnace is working on the started job, so removing it is refused as machine_busy.
        assertEquals("machine_busy", terminal.view!!.error)

        host.run("click 33")
        repeat(9) { host.run("act INSTALL_MACHINE") }
        assertEquals(9, terminal.device!!.machines.size)
        assertEquals("machine_rejected", terminal.view!!.error)
        // The furnace already takes one place, so eight of the nine tables go in, the ninth
        // attempt is rejected and 1 table stays on the cursor.
        assertEquals(1, host.player.containerMenu.carried.count)
        host.stop()
    }
}
