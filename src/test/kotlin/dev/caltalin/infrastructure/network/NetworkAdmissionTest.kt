/*
 * Lazily starts a host with a controller at 0 4 4 facing north and a cable at 1 4 4. It wraps
 * PacketDistributor.receiver to record the payload id of every packet sent to a client, then
 * places, sets and breaks blocks. Each test reads network state from the topology attachment:
 * which blocks link to a network, which placements are refused with a notice, how a bridging cable
 * is removed on tick, and what breaking the controller leaves.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NetworkState
import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlocks
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import net.minecraft.core.BlockPos
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.block.Blocks
import net.neoforged.neoforge.network.PacketDistributor
import org.junit.jupiter.api.io.TempDir

/** Placement and linking rules of the network graph, in a world with one network at the controller 0 4 4 (facing north). */
class NetworkAdmissionTest {
    @TempDir
    lateinit var world: Path
    /**
     * Ids of client-bound packets, read by the wrapped receiver below.
     */
    private val notices = mutableListOf<ResourceLocation>()
    private val host by lazy {
        NexusHost.start(world, PrintStream(OutputStream.nullOutputStream())).apply {
            // The previous receiver is kept and still called, so packets are delivered as before;
            // duplicate gives separate read indices, so reading the id leaves the original buffer
            // unread.
            val deliver = PacketDistributor.receiver
            PacketDistributor.receiver = PacketDistributor.Receiver { toServer, player, data ->
                if (!toServer) notices += FriendlyByteBuf(data.duplicate()).readResourceLocation()
                deliver.receive(toServer, player, data)
            }
            // The gives come as controller (2), cable (8), terminal, matching select 0, 1 and 2
            // below.
            listOf("mode creative", "give nexus_storage:controller 2", "give nexus_storage:cable 8", "give nexus_storage:terminal",
                "place 0 4 4", "select 1", "place 1 4 4").forEach(::run)
        }
    }
    private val controller = BlockPos(0, 4, 4)
    private fun network(position: BlockPos) = host.level.getData(NexusAttachments.topology).networkAt(position)

    @AfterTest
    fun stop() = host.stop()

    @Test
    fun `a controller links only off its facing axis and a terminal only at its back`() {
        // The cable is still selected, so 0 4 3 gets cable, then select 2 places terminals at 2 4
        // 4 and 1 4 3.
        listOf("place 0 4 3", "select 2", "place 2 4 4", "place 1 4 3").forEach(host::run)
        assertEquals(NetworkState.NO_CONTROLLER, network(BlockPos(0, 4, 3))!!.state) // cable at the controller's front
        assertEquals(NetworkState.NO_CONTROLLER, network(BlockPos(2, 4, 4))!!.state) // terminal touching the cable with its side
        assertEquals(network(controller)!!.id, network(BlockPos(1, 4, 3))!!.id) // terminal whose back is the cable 1 4 4
    }

    @Test
    fun `a controller next to a network, or a cable between two networks, is refused with the notice`() {
        // The second controller at 2 4 4 would touch the network's cable at 1 4 4, so it is
        // refused and the spot stays air.
        listOf("select 0", "place 2 4 4").forEach(host::run)
        assertEquals(Blocks.AIR, host.level.getBlockState(BlockPos(2, 4, 4)).block)
        // A controller at 3 4 4 forms its own network, so a cable at 2 4 4 would join two networks
        // and is refused too.
        listOf("place 3 4 4", "select 1", "place 2 4 4").forEach(host::run)
        assertEquals(Blocks.AIR, host.level.getBlockState(BlockPos(2, 4, 4)).block)
        assertEquals(NetworkState.ONLINE, network(BlockPos(3, 4, 4))!!.state)
        // Both refusals sent a network_notice packet, and nothing else was recorded under that
        // path.
        assertEquals(List(2) { NetworkNoticePayload.TYPE.id() }, notices.filter { it.path == "network_notice" })
    }

    @Test
    fun `a cable set between two networks without a player is broken on its tick`() {
        // The second controller at -2 4 4 leaves a one-block gap at -1 4 4 between the two
        // networks.
        listOf("select 0", "place -2 4 4").forEach(host::run)
        val bridge = BlockPos(-1, 4, 4)
        // Set without a player, so no placement check runs and the cable is there until ticks
        // pass; after two ticks it is gone and both networks are still online.
        host.level.setBlockAndUpdate(bridge, NexusBlocks.cable.get().defaultBlockState())
        assertEquals(NexusBlocks.cable.get(), host.level.getBlockState(bridge).block)
        host.run("tick 2")
        assertEquals(Blocks.AIR, host.level.getBlockState(bridge).block)
        assertEquals(NetworkState.ONLINE, network(controller)!!.state)
        assertEquals(NetworkState.ONLINE, network(BlockPos(-2, 4, 4))!!.state)
    }

    @Test
    fun `breaking the controller retires its network and frees its name`() {
        val id = network(controller)!!.id!!
        // The cable stays but has no controller, and the network's identity is kept as inactive.
        host.run("break 0 4 4")
        assertEquals(NetworkState.NO_CONTROLLER, network(BlockPos(1, 4, 4))!!.state)
        assertFalse(CoreStorageData.get(host.server).identities.find(id)!!.active)
        // A new controller starts a network at ordinal 1, so the broken one no longer holds that
        // number.
        listOf("select 0", "place 0 4 4").forEach(host::run)
        val next = network(BlockPos(1, 4, 4))!!
        assertEquals(NetworkState.ONLINE, next.state)
        assertEquals(1, CoreStorageData.get(host.server).identities.find(next.id!!)!!.ordinal)
    }
}
