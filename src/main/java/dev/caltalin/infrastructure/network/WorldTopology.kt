/*
 * Gives one level access to the network fabric stored on the overworld, so every level reads and
 * changes the same fabric. Block positions become node ids through CoreLocation, and attaching or
 * detaching a node also updates the controller observations.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NexusNetwork
import dev.caltalin.domain.network.NodeId
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.registry.NexusAttachments

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

class WorldTopology(private val level: ServerLevel) {
    private val fabric
        get() = level.server.overworld().getData(NexusAttachments.networkFabric)
    val observations = ControllerObservation()
    val revision: Long get() = fabric.revision

    fun attach(entity: NexusNodeBlockEntity) {
        // An observation is recorded only for entities that have a network id, before the fabric
        // itself is updated.
        entity.networkId?.let { observations.attach(ControllerTarget(entity.blockPos.immutable(), it)) }
        fabric.attach(entity)
    }

    fun detach(entity: NexusNodeBlockEntity) {
        entity.networkId?.let { observations.detach(ControllerTarget(entity.blockPos, it)) }
        fabric.detach(entity)
    }

    fun refresh(position: BlockPos) {
        // Nothing happens when no node entity is found at the position.
        entity(nodeId(position))?.let { fabric.refresh(it) }
    }

    fun networkAt(position: BlockPos): NexusNetwork? =
        fabric.networkAt(nodeId(position))

    fun entity(id: NodeId): NexusNodeBlockEntity? = fabric.entity(id)

    fun nodeId(position: BlockPos): NodeId =
        NetworkFabric.nodeId(CoreLocation.at(level, position))

    fun problem(): String? = fabric.problem()
}
