/*
 * Checks NetworkPolicy: which permissions each role grants, and how members change at a revision.
 * Then, in a running host, a controller placed with no player yields a network that requires an
 * owner and admits nobody. It stays so until an /nexusaccess assign command succeeds, and the
 * updated message counted in the captured output shows that exactly one of three attempts does.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.domain.network.NetworkPolicy
import dev.caltalin.domain.network.NetworkRole
import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusBlocks
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.io.TempDir

class NetworkAccessRulesTest {
    private val owner = UUID(0, 1)
    private val member = UUID(0, 2)

    @Test
    fun `each role grants its permissions, and only the owner changes members at the current revision`() {
        // For every role, the permissions a one-member policy grants that member.
        val granted = NetworkRole.entries.associateWith { role ->
            NetworkPermission.entries.filter { NetworkPolicy(owner, mapOf(member to role)).permits(member, it) }
        }
        // An operator gets everything but ADMINISTER, a contributor reads and deposits, and an
        // observer only reads.
        assertEquals(NetworkPermission.entries - NetworkPermission.ADMINISTER, granted[NetworkRole.OPERATOR])
        assertEquals(listOf(NetworkPermission.READ, NetworkPermission.DEPOSIT), granted[NetworkRole.CONTRIBUTOR])
        assertEquals(listOf(NetworkPermission.READ), granted[NetworkRole.OBSERVER])
        // A null player is refused even READ.
        assertFalse(NetworkPolicy(owner).permits(null, NetworkPermission.READ))

        // The owner's edit at revision 0 succeeds and raises the revision to 1.
        val policy = NetworkPolicy(owner).member(owner, member, NetworkRole.OPERATOR, 0)!!
        assertEquals(1, policy.revision)
        assertNull(policy.member(member, UUID(0, 3), NetworkRole.OBSERVER, 1)) // an operator is not the owner
        assertNull(policy.member(owner, member, NetworkRole.OBSERVER, 0)) // a stale revision
        assertNull(policy.member(owner, owner, NetworkRole.OBSERVER, 1)) // the owner has no role
        // Granting a member the role it already has at the current revision returns the same
        // policy, so the revision stays 1.
        assertSame(policy, policy.member(owner, member, NetworkRole.OPERATOR, 1))
    }

    @Test
    fun `a network placed by no player lets nobody in until an operator of the server assigns its owner, once`(@TempDir world: Path) {
        // The output is kept so the command messages can be counted.
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        // setBlockAndUpdate places the controller without a player, so no owner is recorded, and
        // the tick lets the network form.
        host.level.setBlockAndUpdate(BlockPos(0, 4, 4), NexusBlocks.controller.get().defaultBlockState())
        host.run("tick")
        val network = NetworkAuthorization.identity(host.level, BlockPos(0, 4, 4))!!
        val policies = CoreStorageData.get(host.server).identities.policies
        assertTrue(policies.requiresOwner(network))
        assertFalse(NetworkAuthorization.permits(host.level, network, host.player.uuid))

        val guest = host.server.playerList.getPlayerByName("Guest").uuid
        // Of these three, exactly one produces the updated message, and the owner ends up Guest,
        // so the later assignment to Dev does not take.
        listOf("as Guest /nexusaccess assign $network Guest", "/nexusaccess assign $network Guest", "/nexusaccess assign $network Dev")
            .forEach(host::run)
        assertEquals(guest, policies[network]!!.owner)
        // The assigned owner is granted ADMINISTER.
        assertTrue(NetworkAuthorization.permits(host.level, network, guest, NetworkPermission.ADMINISTER))
        assertEquals(1, Regex("command.nexus_storage.access.updated").findAll(output.toString()).count(), output.toString())
        host.stop()
    }
}
