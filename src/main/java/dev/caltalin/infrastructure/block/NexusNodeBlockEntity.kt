/*
 * Holds a node's saved identity: a connector id, a network id for controller and server roles, and
 * a remembered network. On server load it registers itself with the level's topology,
 * node-reference and structure attachments, and detach undoes these when the entity is removed or
 * its chunk unloads. Saved data is versioned. Data that fails validation is kept as is, recorded
 * as a node problem, and written back unchanged on the next save.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.network.WorldTopology
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.transfer.NodeReferenceDurability
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockState
import java.util.UUID

open class NexusNodeBlockEntity(pos: BlockPos, state: BlockState, type: BlockEntityType<*> = NexusBlockEntities.node.get()) : BlockEntity(type, pos, state) {
    /**
     * The role is read from the current block, so the block state must hold a NexusNodeBlock.
     */
    open val role: NodeRole get() = (blockState.block as NexusNodeBlock).role
    var connectorId: UUID = UUID.randomUUID(); private set
    /**
     * A fresh id is made at creation for controller and server roles, and loadAdditional
     * overwrites it with the saved id.
     */
    var networkId: UUID? = if (role in setOf(NodeRole.CONTROLLER, NodeRole.SERVER)) UUID.randomUUID() else null; private set
    var nodeProblem: String? = null; private set
    /**
     * Copy of saved data that failed validation, kept so saveAdditional can write it back instead
     * of losing it.
     */
    private var preservedNode: Tag? = null
    /**
     * Topology joined in onLoad; null before that and after detach, so refresh and structure
     * reattachment in setBlockState run only while attached.
     */
    private var attached: WorldTopology? = null
    var rememberedNetwork: UUID? = null; private set

    fun rememberNetwork(id: UUID) {
        if (rememberedNetwork != id) {
            rememberedNetwork = id
            setChanged()
        }
    }

    override fun setBlockState(state: BlockState) {
        val previous = blockState
        super.setBlockState(state)
        // Only a real change to a non-cable block refreshes the topology, invalidates capabilities
        // and updates loaded neighbors.
        if (state != previous && state.block !is NexusCableBlock) {
            attached?.refresh(blockPos)
            if (attached != null) (level as? ServerLevel)?.getData(NexusAttachments.structures)?.attach(this)
            level?.invalidateCapabilities(blockPos)
            level?.let { NexusCableBlock.refreshLoadedNeighbors(it, blockPos) }
        }
    }

    /**
     * Controller and server blocks own one network from the moment they are created. The identity
     * can only be bound before the node attaches to the topology, and is ignored for rejected nodes.
     */
    protected fun bindNetworkIdentity(id: UUID) {
        // Throws if the role is neither controller nor server, or once onLoad has attached the
        // entity; a node already marked with a problem keeps its id.
        check(role in setOf(NodeRole.CONTROLLER, NodeRole.SERVER) && attached == null)
        if (nodeProblem == null) networkId = id
    }

    protected fun rejectNode(reason: String) { nodeProblem = reason }

    override fun onLoad() {
        super.onLoad()
        val serverLevel = level as? ServerLevel ?: return
        // Wireless state is synchronized before the node is attached to the topology.
        WirelessSockets.synchronize(this)
        attached = serverLevel.getData(NexusAttachments.topology).also { topology ->
            topology.attach(this)
        }
        serverLevel.getData(NexusAttachments.nodeReferences).mark(this)
        NexusCableBlock.refreshLoadedNeighbors(serverLevel, blockPos)
        serverLevel.getData(NexusAttachments.structures).attach(this)
        setChanged()
    }

    override fun setRemoved() {
        detach()
        super.setRemoved()
    }

    override fun onChunkUnloaded() {
        detach()
        super.onChunkUnloaded()
    }

    private fun detach() {
        (level as? ServerLevel)?.getData(NexusAttachments.structures)?.detach(this)
        (level as? ServerLevel)?.getData(NexusAttachments.nodeReferences)?.forget(this)
        attached?.detach(this)
        attached = null
    }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        // Rejected data is saved back unchanged; otherwise a version 3 compound is written,
        // containing only the ids that are set.
        tag.put("nexusNode", preservedNode?.copy() ?: CompoundTag().apply {
            putInt("dataVersion", 3)
            rememberedNetwork?.let { putUUID("rememberedNetwork", it) }
            putUUID("connectorId", connectorId)
            networkId?.let { putUUID("networkId", it) }
        })
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        val data = tag["nexusNode"] ?: return
        // For example, version 1 data without connectorId passes, version 2 data without it fails,
        // and controller or server roles need networkId at every version.
        val valid = data is CompoundTag && data.contains("dataVersion", Tag.TAG_INT.toInt()) &&
            data.getInt("dataVersion") in 1..3 &&
            (data.getInt("dataVersion") < 2 || data.hasUUID("connectorId")) &&
            (role !in setOf(NodeRole.CONTROLLER, NodeRole.SERVER) || data.hasUUID("networkId"))
        if (!valid) {
            // Returning here leaves the constructor ids in place while the original data is
            // preserved.
            preservedNode = data.copy()
            nodeProblem = "Unsupported or invalid Nexus node data"
            return
        }
        rememberedNetwork = if (data.hasUUID("rememberedNetwork")) data.getUUID("rememberedNetwork") else null
        // Version 1 data may lack connectorId, in which case the random id from construction is
        // kept.
        if (data.hasUUID("connectorId")) connectorId = data.getUUID("connectorId")
        networkId = if (role in setOf(NodeRole.CONTROLLER, NodeRole.SERVER)) data.getUUID("networkId") else null
        // A successful load clears any earlier rejection, so the next save writes fresh data.
        preservedNode = null
        nodeProblem = null
    }
}
