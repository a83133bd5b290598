/*
 * Runs two crafting plans through the open terminal of a production network given six sugar canes.
 * confirm previews and confirms a plan and returns the job id shown on the terminal's first row.
 * state and stored read the job and the server's storage directly from server-side data. A
 * three-paper plan is cancelled first. The six-paper plan that follows needs all six canes, so it
 * can only be met if cancelling freed them.
 */
package dev.caltalin.host

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.job.JobState
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.io.TempDir

class ProductionJobTest {
    @Test
    fun `a confirmed plan runs as a job until its output is stored, and can be prioritised and cancelled`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, "minecraft:sugar_cane 6", out = PrintStream(output, true))
        // firstNotNullOf throws if no network's scheduler knows the id.
        fun state(job: UUID) = CoreStorageData.get(host.server).production.networks().firstNotNullOf { it.scheduler.job(job) }.state
        fun stored() = AggregatedStorage((host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).storageRecords()).stored()
        fun confirm(quantity: Int): UUID {
            listOf("act CRAFTING", "tick 20", "act PREVIEW row=0 qty=$quantity", "act CONFIRM").forEach(host::run)
            return terminal.displayedRows.getValue(0).job!!
        }

        // Cancelled while it waits, the job ends and its canes are free for the next plan.
        val cancelled = confirm(3)
        host.run("act CANCEL row=0")
        assertEquals(JobState.CANCELLED, state(cancelled))

        val job = confirm(6)
        listOf("act JOB_PRIORITY row=0 qty=3", "/nexus jobs").forEach(host::run)
        // The priority of 3 set through row 0 is read back from the terminal's preview of the job.
        assertEquals(3, terminal.preview!!.job!!.priority)
        assertTrue("job_state[$job" in output.toString())
        host.run("tick 40")
        assertEquals(JobState.COMPLETED, state(job))
        // Only paper remains after the job, so all six canes went into it.
        assertEquals(mapOf(ResourceKey(ResourceTypeId.ITEM, "minecraft:paper") to 6L), stored())

        // A finished job stays completed when cancelled; an unknown one is unavailable.
        listOf("/nexus canceljob $job", "/nexus canceljob ${UUID(0, 1)}").forEach(host::run)
        assertEquals(JobState.COMPLETED, state(job))
        assertTrue("job_state[$job, gui.nexus_storage.job.completed]" in output.toString(), output.toString())
        assertTrue("command.nexus_storage.job_unavailable" in output.toString(), output.toString())
        host.stop()
    }
}
