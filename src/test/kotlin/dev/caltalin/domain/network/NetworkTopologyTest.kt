/*
 * Tests NetworkTopology, a graph of NetworkNodes joined by connect and disconnect, where each
 * connected component forms a network. networkAt() derives the state from the component's
 * controllers. One controller makes the network ONLINE under that controller's id; none gives
 * NO_CONTROLLER; several give CONTROLLER_CONFLICT with a null id. Server nodes contribute their
 * UUIDs as production owners.
 */
package dev.caltalin.domain.network

import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class NetworkTopologyTest {
    private val topology = NetworkTopology()
    private val controllerA = UUID(0, 1)
    private val controllerB = UUID(0, 2)
    private val server = UUID(0, 3)

    /**
     * The fourth argument is true only for server nodes.
     */
    private fun node(name: String, role: NodeRole, network: UUID? = null) =
        NodeId(name).also { topology.add(NetworkNode(it, role, network, role == NodeRole.SERVER)) }

    /**
     * Connects each consecutive pair, forming a path.
     */
    private fun chain(ids: List<NodeId>) = ids.zipWithNext().forEach { (a, b) -> topology.connect(a, b) }

    @Test
    fun `a component is online with one controller, its servers the authority`() {
        val controller = node("a", NodeRole.CONTROLLER, controllerA)
        val cable = node("b", NodeRole.CABLE)
        val terminal = node("c", NodeRole.TERMINAL)
        val host = node("d", NodeRole.SERVER, server)
        chain(listOf(terminal, cable, controller))
        // The single controller's UUID becomes the network id.
        assertEquals(NexusNetwork(controllerA, NetworkState.ONLINE, setOf(controller, cable, terminal)), topology.networkAt(terminal))

        topology.connect(cable, host)
        val network = topology.networkAt(terminal)!!
        assertEquals(setOf(controller, cable, terminal, host), network.nodes)
        assertEquals(setOf(server), network.productionOwners)
        assertNull(topology.networkAt(NodeId("unknown")))
    }

    @Test
    fun `no controller or two controllers take the network off line, and a split recomputes each side`() {
        val terminal = node("a", NodeRole.TERMINAL)
        val cable = node("b", NodeRole.CABLE)
        topology.connect(terminal, cable)
        assertEquals(NetworkState.NO_CONTROLLER, topology.networkAt(terminal)!!.state)

        val first = node("c", NodeRole.CONTROLLER, controllerA)
        val second = node("d", NodeRole.CONTROLLER, controllerB)
        // The path first–terminal–cable–second puts both controllers in one component.
        chain(listOf(first, terminal, cable, second))
        val conflict = topology.networkAt(cable)!!
        assertEquals(NetworkState.CONTROLLER_CONFLICT, conflict.state)
        assertNull(conflict.id)
        assertEquals(setOf(controllerA, controllerB), conflict.controllers)

        // Cutting the middle edge splits the path into two halves, each with one controller.
        topology.disconnect(terminal, cable)
        assertEquals(controllerA, topology.networkAt(terminal)!!.id)
        assertEquals(controllerB, topology.networkAt(cable)!!.id)
        // Removing the node also drops its edge, which leaves the terminal without a controller.
        topology.remove(first)
        assertEquals(NetworkState.NO_CONTROLLER, topology.networkAt(terminal)!!.state)
    }

    @Test
    fun `a node or a controller identity is added once`() {
        node("a", NodeRole.CONTROLLER, controllerA)
        assertFailsWith<IllegalArgumentException> { node("a", NodeRole.CABLE) }
        // Both a duplicate node name and a duplicate controller UUID throw.
        assertFailsWith<IllegalArgumentException> { node("b", NodeRole.CONTROLLER, controllerA) }
    }
}
