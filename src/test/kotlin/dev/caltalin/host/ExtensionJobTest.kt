/*
 * Checks the extension mechanism end to end with ExampleExtension. Its resource type, machine and
 * recipes appear in NexusExtensions.registry, and the queries it keeps answer for the host's
 * network. The lines it prints to System.out while the host runs show which events it heard. After
 * the host stops its queries are cleared. A fresh ExtensionRegistry reports a duplicate when the
 * extension registers into it, and throws when one of its ids is registered again directly.
 */
package dev.caltalin.host

import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.machine.ExtensionRegistry
import dev.caltalin.infrastructure.extension.NexusExtensions
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertSame
import org.junit.jupiter.api.io.TempDir

class ExtensionJobTest {
    /** What the extension prints to the console while [action] runs. */
    private fun printed(action: () -> Unit): String {
        val console = System.out
        val captured = ByteArrayOutputStream()
        System.setOut(PrintStream(captured, true))
        // System.out is restored in finally, so a failing action cannot leave later code printing
        // into the capture.
        try { action() } finally { System.setOut(console) }
        return captured.toString()
    }

    @Test
    fun `another mod's extension registers its parts, queries the host's network and hears its events`(@TempDir world: Path) {
        // lateinit because host is assigned inside the capture lambda and used after it.
        lateinit var host: NexusHost
        val heard = printed {
            host = productionNetwork(world, "minecraft:coal 40")
            listOf("close", "queries 0 4 4").forEach(host::run)
        }.lines()

        // ServiceLoader found the extension; its parts are in the registry.
        val extension = NexusExtensions.extensions.filterIsInstance<ExampleExtension>().single()
        val registry = NexusExtensions.registry
        assertSame(ExampleExtension.ThreadResource, registry.resourceType(ResourceTypeId("example:thread")))
        // The machine's capabilities are the same for any UUID; a random one shows the lookup does
        // not depend on a particular id.
        assertEquals(setOf(ExampleExtension.WEAVING), registry.machine(UUID.randomUUID(), ExampleExtension.LOOM)?.capabilities)
        assertEquals(listOf(ExampleExtension.WOOL), registry.recipes(setOf(ExampleExtension.WEAVING)))

        // The queries kept from serverStarted answer for the network at the controller; the observer heard its events.
        val network = extension.queries!!.forPlayer(host.player.uuid).at("minecraft:overworld", 0, 4, 4)!!
        assertContains(heard, "[example extension] at 0 4 4: $network")
        assertContains(heard, "[example extension] resources: minecraft:coal 40")
        assertContains(heard, "[example extension] jobs: []")
        assertContains(heard, "[example extension] heard NetworkChanged(network=${network.id}, online=true)")
        // Only the last MachinesChanged line is compared, so its count matches the network's final
        // machineCount.
        assertEquals(
            "[example extension] heard MachinesChanged(network=${network.id}, count=${network.machineCount})",
            heard.last { "MachinesChanged" in it },
        )
        // The last heard line of all is ResourcesChanged, so that event is heard after the network
        // and machine events.
        assertEquals("[example extension] heard ResourcesChanged(network=${network.id})", heard.last { "heard" in it })
        host.stop()
        // Stopping the host clears the queries the extension kept from serverStarted.
        assertNull(extension.queries)

        // A second registration of an id is refused.
        val registrar = ExtensionRegistry()
        // Registering the extension into a fresh registry prints a duplicate capability message
        // instead of throwing.
        assertContains(
            printed { extension.register(registrar) },
            "second registration of capability example:weaving: Duplicate capability: example:weaving",
        )
        // A direct recipeSource under the id the extension already registered throws
        // IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { registrar.recipeSource("example:looms") { emptyList() } }
    }
}
