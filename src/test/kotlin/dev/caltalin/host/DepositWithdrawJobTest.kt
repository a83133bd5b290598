/*
 * Builds a powered network by command script, opens the terminal and tests deposit and withdrawal
 * of items and fluid. Storage is read from the server block at 3 4 4 through AggregatedStorage
 * after each step. Items go in by shift-click and from the cursor, and a whole stack comes back
 * with TAKE_STACK. A water bucket is emptied into the network under a fluid filter, and the same
 * withdrawal fills the empty bucket again. At the end the output is checked for the refused second
 * deposit and for no exception line.
 */
package dev.caltalin.host

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.block.ServerBlockEntity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.world.item.Items
import org.junit.jupiter.api.io.TempDir

class DepositWithdrawJobTest {
    @Test
    fun `a player shift-clicks and deposits items, takes a stack back, pours a bucket in and fills it again`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        // Builds a new AggregatedStorage from the server's records on every call, so each
        // assertion sees storage as it stands after the commands before it.
        fun stored() = AggregatedStorage((host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).storageRecords()).stored()
        val coal = ResourceKey(ResourceTypeId.ITEM, "minecraft:coal")
        val water = ResourceKey(ResourceTypeId.FLUID, "minecraft:water")
        listOf(
            "mode creative", "give nexus_storage:controller", "give nexus_storage:creative_energy_source",
            "give nexus_storage:cable 8", "give nexus_storage:terminal", "give nexus_storage:server",
            "give nexus_storage:board_compact", "give nexus_storage:nx_8k", "give nexus_storage:memory_64k",
            "give nexus_storage:flash_4k", "give nexus_storage:link_16", "give nexus_storage:psu_24",
            "give minecraft:coal 40", "give minecraft:paper 12", "give minecraft:water_bucket",
            "place 0 4 4", "select 1", "place 0 4 5", "select 2", "place 1 4 4", "place 1 4 5", "place 2 4 5", "place 3 4 5",
            "select 3", "place 2 4 4", "select 4", "place 3 4 4",
            "use 3 4 4", "shift 32", "shift 33", "shift 34", "shift 35", "shift 0", "shift 1", "tick 20", "close",
            // Coal by shift-click, paper from the cursor.
            "use 2 4 4", "shift 2", "click 3", "act DEPOSIT",
        ).forEach(host::run)
        // 40 coal and 12 paper are exactly the amounts given, so nothing was lost or doubled
        // between the inventory, the cursor and storage.
        assertEquals(mapOf(coal to 40L, ResourceKey(ResourceTypeId.ITEM, "minecraft:paper") to 12L), stored())

        host.run("act TAKE_STACK row=0")
        assertEquals(40, host.player.containerMenu.carried.count)
        // Taking all 40 removes the coal key from the map entirely instead of leaving an entry of
        // 0.
        assertEquals(null, stored()[coal])

        // Fluids only: the water bucket is emptied into the network; pressing deposit again with the empty bucket is refused.
        listOf("click 2", "act TOGGLE_RESOURCE_FILTER row=0", "act TOGGLE_RESOURCE_FILTER row=1", "click 4", "act DEPOSIT").forEach(host::run)
        // One water bucket is counted as 1000 in the fluid's amount, and the bucket stays on the
        // cursor as an empty bucket.
        assertEquals(1000L, stored()[water])
        assertEquals(Items.BUCKET, host.player.containerMenu.carried.item)
        host.run("act DEPOSIT")
        host.run("menu")
        // The refused second deposit shows up through the menu command as error fluid_container;
        // the final check looks only for error: with a colon, which this line does not contain.
        assertTrue("error fluid_container" in output.toString(), output.toString())

        host.run("act TAKE_STACK row=0")
        assertEquals(Items.WATER_BUCKET, host.player.containerMenu.carried.item)
        // Filling the bucket takes the whole 1000 back, so the water key is gone again.
        assertEquals(null, stored()[water])
        host.stop()
        assertFalse("error:" in output.toString(), output.toString())
    }
}
