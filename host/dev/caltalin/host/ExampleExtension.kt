package dev.caltalin.host

import dev.caltalin.api.NexusEvent
import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusObserver
import dev.caltalin.api.NexusRegistrar
import dev.caltalin.api.NexusResourceType
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import java.util.UUID

/**
 * Another mod's part of the extension API: ServiceLoader finds it through host/META-INF/services. It registers
 * a resource type, a capability with its recipe source and machine adapter, and an observer acting for the host's
 * player; it keeps the queries that serverStarted hands over, and prints what it gets.
 */
class ExampleExtension : NexusExtension {
    var queries: NexusNetworkQueries? = null
        private set

    override fun register(registrar: NexusRegistrar) {
        registrar.resourceType(ThreadResource)
        registrar.capability(WEAVING)
        registrar.recipeSource("example:looms") { capabilities -> if (WEAVING in capabilities) listOf(WOOL) else emptyList() }
        registrar.machineAdapter("example:loom") { instance, item ->
            if (item == LOOM) ProductionMachine(instance, item.id, setOf(WEAVING)) else null
        }
        registrar.observer(object : NexusObserver {
            override fun actor() = PLAYER
            override fun onEvent(event: NexusEvent, queries: NexusNetworkQueries) = say("heard $event")
        })
        say("registered resource type ${ThreadResource.id}, capability $WEAVING, recipe source example:looms, machine adapter example:loom, an observer")
        val refusal = runCatching { registrar.capability(WEAVING) }.exceptionOrNull()
        say("second registration of capability $WEAVING: ${refusal?.message ?: "accepted"}")
    }

    override fun serverStarted(queries: NexusNetworkQueries) {
        this.queries = queries
        say("serverStarted: queries kept")
    }

    override fun serverStopped() {
        queries = null
        say("serverStopped")
    }

    /** Asks the kept queries, for the player, for the network at a block of the overworld, its resources and its jobs. */
    fun ask(x: Int, y: Int, z: Int) {
        val queries = queries?.forPlayer(PLAYER) ?: return say("no server started")
        val network = queries.at("minecraft:overworld", x, y, z) ?: return say("at $x $y $z: no network")
        say("at $x $y $z: $network")
        say("resources: ${queries.resources(network.id).entries.joinToString { "${it.key.id} ${it.value}" }}")
        say("jobs: ${queries.jobs(network.id)}")
    }

    private fun say(text: String) = println("[example extension] $text")

    /** Thread on spools, a resource of its own type. */
    object ThreadResource : NexusResourceType {
        override val id = ResourceTypeId("example:thread")
        override val unit = "spool"
        override fun accepts(key: ResourceKey) = key.type == id
    }

    companion object {
        /** The host's player Dev, by its offline UUID: owned networks answer only the players they admit. */
        val PLAYER: UUID = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".toByteArray())
        val WEAVING = ProductionCapabilityId("example:weaving")
        val LOOM = ResourceKey(ResourceTypeId.ITEM, "minecraft:loom")
        val WOOL = ProductionRecipe(
            ProductionRecipeId("example:white_wool"), WEAVING,
            listOf(ResourceStack(ResourceKey(ResourceTypeId.ITEM, "minecraft:string"), 4)),
            listOf(ResourceStack(ResourceKey(ResourceTypeId.ITEM, "minecraft:white_wool"), 1)),
            durationTicks = 20,
        )
    }
}
