/*
 * Answers read-only queries about production networks and batches network events for observers.
 * Every query first passes server(), then resolves the network through the production attachment
 * of each level, applies NetworkAuthorization for an optional acting player, and returns
 * unmodifiable results. enqueue coalesces events by key into an insertion-ordered map, and
 * dispatch drains that map once per call, delivering each event to each observer not yet disabled.
 * The companion binds the overworld's instance to the server at start; at stop it drops pending
 * events and unbinds, after which every query throws.
 */
package dev.caltalin.infrastructure.extension

import com.mojang.logging.LogUtils
import dev.caltalin.api.NexusConfiguration
import dev.caltalin.api.NexusEvent
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusObserver
import dev.caltalin.api.PublicJob
import dev.caltalin.api.PublicNetwork
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.application.crafting.publicJob
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.MinecraftServer
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.event.server.ServerStoppedEvent
import java.util.Collections
import java.util.UUID

class NexusServerAccess : NexusNetworkQueries {
    private var server: MinecraftServer? = null
    /**
     * Keyed by the coalescing key built in enqueue; a replaced event keeps the position its key
     * was first inserted at.
     */
    private val pending = linkedMapOf<String, NexusEvent>()
    /**
     * Observers whose delivery threw; nothing in this class removes entries, so they stay skipped
     * while this instance lives.
     */
    private val disabled = linkedSetOf<NexusObserver>()

    private fun readable(network: UUID, actor: UUID? = null): Boolean =
        NetworkAuthorization.permits(server().overworld(), network, actor)

    /**
     * The view passes its actor into the authorization checks; calling forPlayer on it yields a
     * fresh view for the new actor rather than nesting the two.
     */
    override fun forPlayer(actor: UUID): NexusNetworkQueries = object : NexusNetworkQueries {
        override fun configuration(): NexusConfiguration = this@NexusServerAccess.configuration()
        override fun forPlayer(actor: UUID): NexusNetworkQueries = this@NexusServerAccess.forPlayer(actor)
        override fun at(dimension: String, x: Int, y: Int, z: Int): PublicNetwork? =
            this@NexusServerAccess.atFor(actor, dimension, x, y, z)

        override fun resources(network: UUID): Map<ResourceKey, Long> =
            this@NexusServerAccess.resourcesFor(actor, network)

        override fun jobs(network: UUID): List<PublicJob> = this@NexusServerAccess.jobsFor(actor, network)
    }

    /**
     * Binding the same server again is a no-op and a different server fails the check; binding
     * again is possible only after stopped clears the field.
     */
    fun bind(server: MinecraftServer) {
        check(this.server == null || this.server === server)
        this.server = server
    }
    /**
     * Throws when unbound or off the server thread; configuration calls this only for these
     * checks.
     */
    private fun server(): MinecraftServer {
        val active = server ?: throw IllegalStateException("Nexus server scope is closed")
        check(active.isSameThread) { "Queries require the server thread" }
        return active
    }

    override fun configuration(): NexusConfiguration {
        server()
        return NexusServerConfig.snapshot()
    }

    override fun at(dimension: String, x: Int, y: Int, z: Int): PublicNetwork? = atFor(null, dimension, x, y, z)
    private fun atFor(actor: UUID?, dimension: String, x: Int, y: Int, z: Int): PublicNetwork? {
        // The dimension is compared with the level's resource location string, such as
        // "minecraft:overworld"; an unknown dimension gives null.
        val level = server().allLevels.firstOrNull { it.dimension().location().toString() == dimension } ?: return null
        val production = level.getData(NexusAttachments.production).at(level, BlockPos(x, y, z)) ?: return null
        // A denied network also gives null, so a caller cannot tell it apart from an empty
        // position.
        if (!readable(production.networkId, actor)) return null
        return PublicNetwork(
            production.networkId,
            production.online,
            production.machines.size,
            production.record.energy.stored(),
            production.record.energy.capacity(),
        )
    }
    // The network's id may also key a former owner's record (its controller's, before servers joined): the network
    // at that record's controller answers through its current owner.
    private fun find(network: UUID): WorldProductionBinding? = server().allLevels.firstNotNullOfOrNull {
        // Levels are searched in allLevels order, stopping at the first that knows the id; that
        // binding is then re-resolved at its controller's position, falling back to the known
        // binding after refresh() when nothing is bound there.
        it.getData(NexusAttachments.production).known(network)
    }?.let { known ->
        known.level.getData(NexusAttachments.production).at(known.level, BlockPos.of(known.record.controller.position)) ?: known.also { it.refresh() }
    }

    override fun resources(network: UUID): Map<ResourceKey, Long> = resourcesFor(null, network)
    /**
     * A denied network, an unknown network and missing resources all give an empty map.
     */
    private fun resourcesFor(actor: UUID?, network: UUID): Map<ResourceKey, Long> =
        (if (readable(network, actor)) find(network)?.resources()?.stored() else null).orEmpty().let(Collections::unmodifiableMap)

    override fun jobs(network: UUID): List<PublicJob> = jobsFor(null, network)
    /**
     * Jobs from the scheduler of every production record of the network are flattened into one
     * list.
     */
    private fun jobsFor(actor: UUID?, network: UUID): List<PublicJob> =
        (if (readable(network, actor)) find(network)?.productionRecords().orEmpty()
            .flatMap { it.scheduler.views() }.map { it.publicJob() } else emptyList<PublicJob>())
            .let(Collections::unmodifiableList)

    fun enqueue(event: NexusEvent) {
        // Events with the same key are coalesced; the latest one replaces the pending one.
        val key = when (event) {
            is NexusEvent.NetworkChanged -> "network:${event.network}"
            is NexusEvent.ResourcesChanged -> "resources:${event.network}"
            is NexusEvent.MachinesChanged -> "machines:${event.network}"
            is NexusEvent.JobChanged -> "job:${event.network}:${event.job.id}"
        }
        // Two ResourcesChanged events for one network before a dispatch deliver only the later
        // one; JobChanged is keyed per job, so changes to two jobs both arrive.
        pending[key] = event
    }

    fun dispatch() {
        // Taking a copy and clearing first means events enqueued by observers during delivery wait
        // for the next dispatch.
        val events = pending.values.toList()
        pending.clear()
        NexusExtensions.registry.observers().forEach { observer ->
            if (observer in disabled) return@forEach
            try {
                val actor = observer.actor()
                // An observer with no actor gets the unscoped queries, and the filter below then
                // checks readability with a null actor.
                val scoped = actor?.let(::forPlayer) ?: this
                events.filter {
                    readable(
                        when (it) {
                            is NexusEvent.NetworkChanged -> it.network
                            is NexusEvent.ResourcesChanged -> it.network
                            is NexusEvent.MachinesChanged -> it.network
                            is NexusEvent.JobChanged -> it.network
                        },
                        actor,
                    )
                }.forEach { observer.onEvent(it, scoped) }
            } catch (failure: Exception) {
                // Events already delivered before the failure stay delivered; the rest are
                // skipped, and other observers still receive theirs.
                disabled += observer
                LogUtils.getLogger().error("Nexus observer disabled for this server after failure: {}", observer.javaClass.name, failure)
            }
        }
    }

    companion object {
        /**
         * Every call also binds, so the first lookup after start attaches the server.
         */
        fun get(server: MinecraftServer): NexusServerAccess = server.overworld().getData(NexusAttachments.api).also { it.bind(server) }
        /**
         * Boundaries finish startup before extensions receive the queries; the recipe catalog
         * refresh and revision follow.
         */
        fun started(event: ServerStartedEvent) {
            event.server.overworld().getData(NexusAttachments.boundaries).finishStartup()
            val queries = get(event.server)
            NexusExtensions.extensions.forEach { it.serverStarted(queries) }
            event.server.overworld().getData(NexusAttachments.recipesCatalog).refresh(event.server)
            NexusExtensions.registry.recipeRevision()
        }
        /**
         * Extensions are notified before pending events are dropped and the server reference
         * cleared.
         */
        fun stopped(event: ServerStoppedEvent) {
            NexusExtensions.extensions.forEach { it.serverStopped() }
            get(event.server).apply { pending.clear(); server = null }
        }
    }
}
