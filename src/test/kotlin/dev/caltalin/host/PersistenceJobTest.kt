/*
 * Runs a host three times over the same world directory. The first run names the controller,
 * confirms a six-paper job and stops while the job is still running. The second run must reload
 * that job unfinished and keep the controller's name, then finish the job so that paper joins the
 * coal in storage. Before the third run, one byte of a saved snapshot part is altered. That run
 * must turn the player away, report the corrupt part and leave every file under data exactly as it
 * was.
 */
package dev.caltalin.host

import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.job.JobState
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readBytes
import kotlin.io.path.writeBytes
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.io.TempDir

class PersistenceJobTest {
    @Test
    fun `a restart finds the network as it was, and a corrupt part is reported and kept rather than lost`(@TempDir world: Path) {
        fun stored(host: NexusHost) = AggregatedStorage((host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).storageRecords()).stored()
        // single() fails unless exactly one job exists across all networks, which holds because
        // only one plan is confirmed.
        fun job(host: NexusHost) = CoreStorageData.get(host.server).production.networks().flatMap { it.scheduler.views() }.single()
        val first = productionNetwork(world, "minecraft:sugar_cane 6", "minecraft:coal 5")
        listOf("close", "use 0 4 4", "rename Main Base", "close", "use 2 4 4", "act CRAFTING", "tick 20", "act PREVIEW row=0 qty=6", "act CONFIRM")
            .forEach(first::run)
        val running = job(first)
        // The stored energy is read from the first run's open terminal before stop, so it can be
        // compared with the terminal reopened after the restart.
        val energy = terminal.energy.stored
        first.stop()

        val output = ByteArrayOutputStream()
        val second = NexusHost.start(world, PrintStream(output, true))
        // The restarted host holds the same job id, and its state is not yet terminal.
        assertEquals(running.id to false, job(second).let { it.id to it.state.terminal })
        listOf("use 0 4 4").forEach(second::run)
        assertEquals("Main Base", (Minecraft.getInstance().player!!.containerMenu as NetworkControllerMenu).displayName().string)
        listOf("close", "use 3 4 4", "tick 40").forEach(second::run)
        // Opening the server and ticking 40 lets the job finish, after which the server's menu
        // shows six occupied slots.
        assertEquals(6, terminal.device!!.server!!.items.count { !it.isEmpty })
        assertTrue(terminal.energy.stored > energy)
        assertEquals(JobState.COMPLETED, job(second).state)
        assertEquals(mapOf("minecraft:coal" to 5L, "minecraft:paper" to 6L), stored(second).mapKeys { it.key.id })
        second.stop()

        // One byte of a saved part changed between runs: the authority is blocked and the player, whose inventory it
        // vouches for, is let go; nothing is written over the saved data.
        val data = world.resolve("data")
        // Maps every regular file under data to its bytes, so both the set of files and each
        // file's content can be compared.
        fun saved() = Files.walk(data).use { files -> files.filter(Files::isRegularFile).sorted().toList() }.associateWith { it.readBytes() }
        val part = Files.list(data.resolve("nexus_storage_snapshots")).use { it.findFirst().get() }
        // The middle byte is raised by one. toByte wraps 127 to -128, so the value changes
        // whatever it was.
        part.writeBytes(part.readBytes().also { it[it.size / 2] = (it[it.size / 2] + 1).toByte() })
        val before = saved()
        val third = NexusHost.start(world, PrintStream(output, true))
        assertTrue(output.toString().endsWith("[disconnected] gui.nexus_storage.player_recovery_blocked\n[server stopped]\n"), output.toString())
        assertTrue("Corrupt snapshot part ${part.fileName}" in CoreStorageData.raw(third.server).boundaryProblem!!)
        // The same files exist and none has changed, so the refused load wrote nothing over the
        // saved data.
        assertEquals(before.keys, saved().keys)
        before.forEach { (file, bytes) -> assertContentEquals(bytes, file.readBytes(), "$file") }
    }
}
