/*
 * Ties a controller block to a network identity record kept in server-wide storage, and exposes
 * one energy input per side. Registration runs on load and again when the block is placed. On
 * placement, placedBy first stores the creator name, then registers, then assigns the owner policy
 * if registration left no node problem. A failed registration marks the node through rejectNode
 * instead of throwing. The creator name survives saves under the networkCreator key.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NetworkIdentity
import dev.caltalin.infrastructure.energy.NetworkEnergyInput
import dev.caltalin.infrastructure.network.NetworkFabric
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.state.BlockState

/** Gateway from external machine energy into a network. */
class NetworkControllerBlockEntity(position: BlockPos, state: BlockState) :
    NexusNodeBlockEntity(position, state) {
    private var creator = "Nexus"
    /**
     * Built once per entity, one input per face; capability filters them by acceptsFace instead of
     * creating inputs on demand.
     */
    private val providers = Direction.entries.associateWith {
        NetworkEnergyInput(this, it)
    }

    /**
     * A null face yields null, so a caller that gives no side gets no input.
     */
    fun capability(face: Direction?): NetworkEnergyInput? =
        face?.let(providers::get)?.takeIf { it.acceptsFace() }
    fun identity(): NetworkIdentity? = (level as? ServerLevel)?.let { level ->
        CoreStorageData.get(level.server).identities.find(checkNotNull(networkId))
    }

    fun placedBy(name: String, owner: UUID? = null) {
        creator = name
        registerIdentity()
        val server = (level as? ServerLevel)?.server
        // nodeProblem is checked after registerIdentity, so an owner is assigned only when
        // registration succeeded.
        if (server != null && owner != null && nodeProblem == null) {
            CoreStorageData.get(server).identities.policies
                .assign(checkNotNull(networkId), owner)
        }
        setChanged()
    }

    private fun registerIdentity() {
        val level = level as? ServerLevel ?: return
        // A node that is already rejected is not registered again.
        if (nodeProblem != null) return
        if (!CoreStorageData.get(level.server).available()) {
            rejectNode("Network identity data is unavailable")
            return
        }
        try {
            CoreStorageData.get(level.server).identities.register(checkNotNull(networkId), NetworkFabric.id(this), creator)
        } catch (failure: IllegalArgumentException) {
            rejectNode(failure.message ?: "Invalid network identity")
        }
    }

    override fun onLoad() {
        registerIdentity()
        super.onLoad()
    }

    fun retire() {
        val level = level as? ServerLevel ?: return
        CoreStorageData.get(level.server).identities.retire(checkNotNull(networkId), NetworkFabric.id(this))
    }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries); tag.putString("networkCreator", creator)
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        if (tag.contains("networkCreator")) {
            // A blank name, or one longer than 48 characters, falls back to Nexus; a tag without
            // the key keeps the current name.
            creator = tag.getString("networkCreator").takeIf { it.isNotBlank() && it.length <= 48 } ?: "Nexus"
        }
    }
}
