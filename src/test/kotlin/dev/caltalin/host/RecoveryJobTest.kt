/*
 * Drives the /nexus recovery commands end to end on a scripted host. Detached drives, wireless
 * cards, machine hosts, solar generator energy and servers are listed, recovered by id and placed
 * again, then their state and stored resources are checked. Commands are run through host.run in
 * order, and the host's printed output is captured in a byte stream so the assertions can search
 * it. The second test stops a saved world and deletes its region file to orphan the server,
 * restarts it, then puts a directory where the saved data file was. It checks that a recovery is
 * left pending and is reported by /nexus transfers.
 */
package dev.caltalin.host

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import org.junit.jupiter.api.io.TempDir

class RecoveryJobTest {
    /**
     * The expected network contents, eight coal, matching the "minecraft:coal 8" passed to
     * productionNetwork below.
     */
    private val coal = mapOf(ResourceKey(ResourceTypeId.ITEM, "minecraft:coal") to 8L)

    @Test
    fun `a drive, a wireless card, a machine host, a solar generator's energy and a server whose items are away are listed and given back by id`(@TempDir world: Path) {
        // The PrintStream flushes on each write, so the captured text is current whenever an
        // assertion reads it.
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, "minecraft:coal 8", out = PrintStream(output, true))
        val data = CoreStorageData.get(host.server)
        // Looks up the server block at 3 4 4 on each call, so it reads whichever block stands
        // there after a break and a new placement.
        fun stored() = AggregatedStorage((host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).storageRecords()).stored()

        // The drive leaves with its coal: an unknown id is refused, the listed one gets a new item and the old one is stale.
        listOf(
            "close", "use 3 4 4", "act TRANSPORT_DRIVE row=4", "close", "/nexus recoverdrive ${UUID(0, 1)}",
            "/nexus detacheddrives", "/nexus recoverdrive {id}", "use 3 4 4", "click 32", "act INSTALL_HARDWARE row=4", "menu",
            "click 32", "click 33", "act INSTALL_HARDWARE row=4", "close",
        ).forEach(host::run)
        // UUID(0, 1) is an id no drive was listed under; the expected chat line carries the
        // translation key itself.
        assertTrue("> /nexus recoverdrive ${UUID(0, 1)}\n[chat] command.nexus_storage.reference_unavailable" in output.toString())
        // Passing the full output as the message shows the whole log when the assertion fails.
        assertTrue("error drive_stale" in output.toString(), output.toString())
        // The drive installed again brings the eight coal back into the server's storage.
        assertEquals(coal, stored())

        // The card drops with its broken terminal; the recovered one joins the next terminal.
        listOf(
            "give nexus_storage:wireless_local", "select 3", "place 4 4 1", "select 6", "use 3 4 4 north", "use 4 4 1 east",
            "break 4 4 1", "/nexus detachedwireless", "/nexus recoverwireless {id}",
            "select 3", "place 4 4 1", "select 6", "use 4 4 1 east", "select 3", "use 4 4 1", "tick 20",
        ).forEach(host::run)
        // Read after the twenty ticks run by the last command, so the recovered card has been
        // through those ticks.
        assertTrue(terminal.device!!.wireless!!.connected)

        // A broken fabricator's host comes back as a fabricator that claims it again.
        listOf("close", "give nexus_storage:fabricator", "select 6", "place -3 4 0", "break -3 4 0").forEach(host::run)
        // single() also fails the test unless exactly one host is detached after the break.
        val machines = data.production.detachedHostIds().single()
        listOf("/nexus detachedhosts", "/nexus recoverhost {id}", "select 7", "place -3 4 0").forEach(host::run)
        // The newly placed fabricator must carry the same reference id as the host that was
        // detached.
        assertEquals(machines, (host.level.getBlockEntity(BlockPos(-3, 4, 0)) as IndustrialMachineBlockEntity).referenceId)
        assertEquals(emptyList(), data.production.detachedHostIds())

        // A broken solar generator's energy comes back as a solar generator that claims it again.
        listOf(
            "mode survival", "give nexus_storage:solar_generator", "select 8", "place 2 4 2", "break 2 4 2",
            "/nexus detachedenergy", "/nexus recoverenergy {id}", "place 2 4 2", "mode creative",
        ).forEach(host::run)
        assertEquals(emptyList(), data.energy.detachedIds())

        // The server broken with its drive inside comes back with its coal.
        host.run("break 3 4 4")
        // Breaking the server with its drive inside leaves exactly one hardware record with no
        // owner.
        assertEquals(1, data.hardware.owners().count { it.owner == null })
        listOf("/nexus detachedservers", "/nexus recoverserver {id}", "select 8", "place 3 4 4", "use 2 4 4", "tick 20").forEach(host::run)
        assertEquals(StorageStatus.ONLINE, terminal.view!!.status)
        assertEquals(coal, stored())
        // After the server is placed again, every hardware record has an owner.
        assertTrue(data.hardware.owners().all { it.owner != null })
        host.stop()
        // Checked after stop, so errors printed during shutdown also fail the test.
        assertFalse("error:" in output.toString(), output.toString())
    }

    @Test
    fun `a server whose chunk was reset is orphaned and recovered, and a recovery that can't be saved stays pending`(@TempDir world: Path) {
        // Builds and saves the network, then stops so the world files can be changed before the
        // restart.
        productionNetwork(world).stop()
        // With the region file deleted, the chunk loads fresh, while the saved core data still
        // lists the server.
        Files.delete(world.resolve("region/c.0.0.nbt"))
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        val server = CoreStorageData.get(host.server).hardware.owners().single()
        listOf("/nexus orphanedowners", "/nexus recoverserver {id}").forEach(host::run)
        assertTrue("SERVER ${server.id} minecraft:overworld" in output.toString(), output.toString())
        // Recovery hands the server out as an item rather than binding it to an owner.
        assertNull(server.owner)
        // The item given to the player carries block entity data that names the same server id.
        val reference = host.player.inventory.items.firstNotNullOf { it.get(DataComponents.BLOCK_ENTITY_DATA) }.copyTag()
        assertEquals(server.id, reference.getCompound("nexusServer").getUUID("serverId"))

        // The resource file can no longer be written: the next recovery is left unfinished, and /nexus transfers shows it.
        Files.delete(world.resolve("data/nexus_storage_cores.dat"))
        // A directory at the file's path makes the next save of the core data fail.
        Files.createDirectories(world.resolve("data/nexus_storage_cores.dat/occupied"))
        listOf("/nexus recoverserver ${server.id}", "/nexus transfers").forEach(host::run)
        val text = output.toString()
        // Both the interruption notice and the player's APPLIED entry must appear in the same
        // output.
        assertTrue("Resource transfer interrupted" in text && "minecraft:player ${host.player.uuid} APPLIED" in text, text)
        // A fresh lookup of the core data still reports it as unavailable after the failed save.
        assertFalse(CoreStorageData.get(host.server).available())
        host.stop()
    }
}
