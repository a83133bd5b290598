/*
 * Builds one MonitorFrame snapshot of the storage network and production service at a block
 * position. Network nodes are mapped to server records, and their memory, energy and consumption
 * figures are summed, while memory capacity and supply count only powered servers. Non-terminal
 * jobs from every production record are ordered oldest first. The frame reports the full count of
 * these jobs but details only the first four.
 */
package dev.caltalin.infrastructure.monitoring

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

class MonitorProjection(private val level: ServerLevel, private val position: BlockPos) {
    private val access = WorldStorageAccess(level, position)
    private val codec = ItemResourceCodec(level.registryAccess())

    fun sample(): MonitorFrame {
        val resolution = access.resolve()
        val network = resolution.stamp.network
        val topology = level.getData(NexusAttachments.topology)
        // With no resolved network this list is empty and every machine total becomes zero. Nodes
        // whose entity is not a ServerBlockEntity, or has no record, are dropped.
        val machines = network?.nodes.orEmpty()
            .mapNotNull { topology.entity(it) as? ServerBlockEntity }
            .mapNotNull(ServerBlockEntity::record)
        val service = level.getData(NexusAttachments.production).at(level, position)
        // Sorting by creation time and then by id gives ties a fixed order, so the detailed jobs
        // are chosen the same way on every sample.
        val jobs = service?.productionRecords().orEmpty()
            .flatMap { record -> record.scheduler.views().filterNot { it.state.terminal }.map { record to it } }
            .sortedWith(compareBy({ it.second.createdAtMillis }, { it.second.id }))
        val activePower = machines.filter(ServerRecord::powered)

        return MonitorFrame(
            tick = level.gameTime,
            network = network?.id,
            status = resolution.stamp.status.name,
            memory = machines.sumOf(ServerRecord::memoryUsed),
            memoryCapacity = activePower.sumOf { it.specification().memory },
            stored = resolution.internalUsage(ResourceTypeId.ITEM),
            storageCapacity = resolution.internalCapacity(ResourceTypeId.ITEM),
            energy = machines.sumOf { it.power.energy.stored },
            energyCapacity = machines.sumOf { it.power.energy.capacity },
            consumption = machines.sumOf(ServerRecord::consumedPower),
            supply = activePower.sumOf { it.specification().supplyPower },
            servers = machines.size,
            poweredServers = activePower.size,
            machines = service?.machines.orEmpty().size,
            activeJobs = jobs.size,
            jobs = jobs.take(4).map { (record, view) ->
                val request = checkNotNull(record.scheduler.request(view.id))
                // The request lookup above throws IllegalStateException if a view has no request.
                // A non-item resource shows an empty stack, and missing progress shows 0. For
                // example, seven active jobs give activeJobs 7 but only four entries.
                MonitorJob(
                    item = if (request.key.type == ResourceTypeId.ITEM) codec.stack(request.key) else ItemStack.EMPTY,
                    amount = request.amount,
                    progress = record.scheduler.workProgress(view.id) ?: 0,
                    state = view.state.name,
                )
            },
            diagnostics = NetworkDiagnostics.sample(service),
        )
    }
}
