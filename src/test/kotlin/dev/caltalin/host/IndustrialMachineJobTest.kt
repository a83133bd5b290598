/*
 * Checks a multi-cell fabricator on a production network. Placement where its footprint would
 * cover the terminal fails. Placement at 1 4 6 forms a complete structure that meets the cable,
 * and a crafting job for two conductive mesh finishes into storage. On the machine's own page,
 * another machine's module is refused and the fabricator's module is installed and adds a
 * capability. Removing it drops that capability and puts the item on the cursor.
 */
package dev.caltalin.host

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.integration.nexus.NexusIndustry
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.io.TempDir

class IndustrialMachineJobTest {
    @Test
    fun `a fabricator forms on the network, makes conductive mesh into storage and takes its own module`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true))
        listOf(
            "close", "select 2", "place 3 4 6", "place 3 4 7", "place 3 4 8", "place 2 4 8", "place 1 4 8",
            "give nexus_storage:fabricator", "give nexus_storage:tungsten_ingot 4",
            "give nexus_storage:precision_assembly_module", "give nexus_storage:microfabrication_module",
            // Its footprint would cover the terminal; at 1 4 6 its socket cell 1 4 7 meets the cable at 1 4 8.
            "select 5", "place 2 4 3", "place 1 4 6", "tick 5",
            "use 2 4 4", "shift 33", "act CRAFTING", "act SEARCH text=mesh", "act PREVIEW row=0 qty=2", "act CONFIRM", "tick 120",
        ).forEach(host::run)
        val level = host.level
        // The failed placement at 2 4 3 leaves both cells it would have taken as air, so no part
        // of the machine was set.
        assertTrue(listOf(BlockPos(2, 4, 3), BlockPos(3, 4, 3)).all { level.getBlockState(it).block == Blocks.AIR })
        val root = BlockPos(1, 4, 6)
        val block = level.getBlockState(root).block as IndustrialMachineBlock
        // cells lists the root first, then 2 4 6, 1 4 7 and 2 4 7: a two by two footprint starting
        // at 1 4 6.
        assertEquals(listOf(root, BlockPos(2, 4, 6), BlockPos(1, 4, 7), BlockPos(2, 4, 7)), block.cells(root, level.getBlockState(root)))
        val machine = level.getBlockEntity(root) as IndustrialMachineBlockEntity
        assertTrue(machine.structureComplete())
        val storage = level.getData(NexusAttachments.production).at(level, root)!!.storage().stored()
        assertEquals(2L, storage[ResourceKey(ResourceTypeId.ITEM, "nexus_storage:conductive_mesh")])
        // Of the 4 tungsten ingots deposited, 2 remain after the job made 2 mesh.
        assertEquals(2L, storage[ResourceKey(ResourceTypeId.ITEM, "nexus_storage:tungsten_ingot")])

        // On the machine's page: the wafer processor's module is refused, the fabricator's goes in and comes out.
        fun capabilities() = level.getData(NexusAttachments.production).at(level, root)!!.machines
            .single { it.type == "nexus_storage:fabricator" }.capabilities
        // The capability this module adds at compute 2; it must appear after the install and
        // disappear after the removal.
        val moduled = NexusIndustry.capability("fabricator", 2, "precision_assembly_module")
        listOf("close", "use 1 4 6", "click 35", "act INSTALL_MODULE", "menu").forEach(host::run)
        // The first module tried is refused, so the record's module stays null; the refusal is
        // printed as error module_incompatible.
        assertEquals(null, machine.record()!!.module)
        listOf("click 35", "click 34", "act INSTALL_MODULE", "tick").forEach(host::run)
        assertEquals(ResourceKey(ResourceTypeId.ITEM, "nexus_storage:precision_assembly_module"), machine.record()!!.module)
        // The server's compute of 2 reaches the threshold 2 but not 5.
        assertTrue(moduled in capabilities() && NexusIndustry.capability("fabricator", 5) !in capabilities())
        listOf("act REMOVE_MODULE", "tick").forEach(host::run)
        assertEquals(null, machine.record()!!.module)
        assertFalse(moduled in capabilities())
        // The removed module ends up on the cursor, and is compared by its registry path alone.
        assertEquals("precision_assembly_module", BuiltInRegistries.ITEM.getKey(host.player.containerMenu.carried.item).path)
        host.stop()
        val text = output.toString()
        assertTrue("> place 2 4 3\nFAIL" in text, text)
        assertTrue("error module_incompatible" in text, text)
        // No error: line with a colon is printed, while the plain error module_incompatible line
        // is expected above, so the refusal is the only error reported.
        assertFalse("error:" in text, text)
    }
}
