/*
 * Feeds energy arriving at a network controller into the servers of its online network. targets()
 * validates the controller and rebuilds its cached server list only when the topology revision
 * changes. receiveEnergy fills those servers in order, each up to its remaining per-tick supply
 * budget. readout and the storage queries sum over the same targets, so all of them need the
 * server thread.
 */
package dev.caltalin.infrastructure.energy

import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.network.EnergyInputReadout
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusAttachments

import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.neoforged.neoforge.energy.IEnergyStorage

/**
 * Energy received at the face opposite the controller's facing is admitted to the servers
 * of its online network, visited in block position order. Each target accepts only up to
 * its own declared supply power per game tick; the adapter returns the sum actually
 * accepted across those targets.
 */
class NetworkEnergyInput(
    private val inlet: NetworkControllerBlockEntity,
    private val face: Direction,
) : IEnergyStorage {
    /**
     * Long.MIN_VALUE marks no revision seen, so the first call builds the list.
     */
    private var revision = Long.MIN_VALUE
    private var servers: List<ServerBlockEntity> = emptyList()

    fun acceptsFace(): Boolean =
        face == inlet.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite

    private fun targets(): List<ServerRecord> {
        val level = inlet.level as? ServerLevel ?: return emptyList()
        // check throws IllegalStateException off the server thread, even from canReceive or the
        // stored-energy queries.
        check(level.server.isSameThread()) { "Energy admission requires the server thread" }
        // Shifting by 4 gives chunk coordinates, and an unloaded chunk, removed or replaced
        // entity, or wrong face returns nothing without touching the cache.
        if (inlet.isRemoved || !acceptsFace() || !level.hasChunk(inlet.blockPos.x shr 4, inlet.blockPos.z shr 4) ||
            level.getBlockEntity(inlet.blockPos) !== inlet
        ) {
            return emptyList()
        }
        val topology = level.getData(NexusAttachments.topology)
        if (revision != topology.revision) {
            // An absent or non-ONLINE network caches an empty list, and sorting by packed position
            // fixes the fill order.
            val network = topology.networkAt(inlet.blockPos)?.takeIf { it.state == NetworkState.ONLINE }
            servers = network?.nodes.orEmpty()
                .mapNotNull { topology.entity(it) as? ServerBlockEntity }
                .sortedBy { it.blockPos.asLong() }
            revision = topology.revision
        }
        // Only membership is cached, while records and supply power are re-read every call.
        return servers
            .mapNotNull { it.record() }
            .filter { it.specification().supplyPower > 0L }
    }

    override fun receiveEnergy(toReceive: Int, simulate: Boolean): Int {
        if (toReceive <= 0) return 0
        val targets = targets()
        val tick = inlet.level?.gameTime ?: return 0
        var remainingInput = minOf(toReceive, NexusServerConfig.energyTransfer.get().toInt()).toLong()
        val offered = remainingInput
        for (server in targets) {
            // The first value of flow(tick) counts as already received this tick: with supply 400
            // and 150 received, 250 is taken here and 750 of 1000 passes on.
            val received = server.power.flow(tick).first
            val targetBudget = (server.specification().supplyPower - received).coerceAtLeast(0L)
            val accepted = server.power.energy.receive(minOf(remainingInput, targetBudget), simulate)
            // Simulations log nothing, so repeated simulations see unchanged budgets.
            if (!simulate && accepted > 0L) {
                server.power.atTick(tick)
                server.power.received(accepted)
            }
            remainingInput -= accepted
            if (remainingInput == 0L) break
        }
        return (offered - remainingInput).toInt()
    }

    override fun extractEnergy(toExtract: Int, simulate: Boolean): Int = 0

    fun readout(): EnergyInputReadout {
        val eligible = targets()
        // Flow is read for the previous, completed tick.
        val tick = inlet.level?.gameTime ?: 0L
        return EnergyInputReadout(
            servers = eligible.size,
            received = eligible.sum { it.power.flow(tick - 1L).first },
            limit = eligible.sum { it.specification().supplyPower },
            stored = eligible.sum { it.power.energy.stored },
            capacity = eligible.sum { it.power.energy.capacity },
        )
    }

    override fun canExtract(): Boolean = false
    override fun canReceive(): Boolean = targets().isNotEmpty()
    override fun getEnergyStored(): Int = targets().boundedSum { it.power.energy.stored }
    override fun getMaxEnergyStored(): Int = targets().boundedSum { it.power.energy.capacity }

    /**
     * Terms and running total are clamped to Int.MAX_VALUE, so two servers of 2,000,000,000 report
     * 2,147,483,647.
     */
    private inline fun List<ServerRecord>.boundedSum(selector: (ServerRecord) -> Long): Int =
        fold(0L) { sum, server -> (sum + selector(server).coerceAtMost(Int.MAX_VALUE.toLong())).coerceAtMost(Int.MAX_VALUE.toLong()) }
            .toInt()

    /**
     * Unlike boundedSum, this throws ArithmeticException on Long overflow.
     */
    private inline fun List<ServerRecord>.sum(selector: (ServerRecord) -> Long): Long =
        fold(0L) { sum, server -> Math.addExact(sum, selector(server)) }
}
