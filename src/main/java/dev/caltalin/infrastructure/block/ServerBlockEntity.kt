/*
 * Ties a two-block server column to a ServerRecord held in the shared CoreStorageData, and exposes
 * that record's storage units, energy buffer and machines. The inherited referenced-storage logic
 * calls create, claim, owned and release, and each of these hands off to data.hardware. The owner
 * views all read through record(), so they give null or an empty list while no record is bound. On
 * the server side, loading fills in the missing upper half and attaches this entity to the level's
 * servers attachment. Removal and chunk unload detach it again.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.fluid.StorageFluidCapability
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreRecord
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.EnergyRecord
import dev.caltalin.infrastructure.persistence.MachineHostRecord
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf

/** A two-block storage server that owns storage units, an energy buffer and installed machines. */
class ServerBlockEntity(
    position: BlockPos,
    state: BlockState,
) : ReferencedStorageBlockEntity<ServerRecord>(
    position,
    state,
    NexusBlockEntities.server.get(),
    "nexusServer",
    "serverId",
),
    StorageOwner,
    EnergyOwner,
    MachineOwner {
    val fluids = StorageFluidCapability(this)

    override val machineLevel: Level? get() = level

    override fun machineRecord(): MachineHostRecord? = record()?.machines

    override val resourceLevel: Level? get() = level

    override fun storageRecord(): CoreRecord? = record()?.core
    
    override fun storageRecords(): List<CoreRecord> = record()?.storage?.units() ?: emptyList()

    override fun energyRecord(): EnergyRecord? = record()?.power

    /**
     * requireNotNull fails with IllegalArgumentException while networkId is still null, so a fresh
     * record can only be made once a network identity exists.
     */
    override fun create(
        data: CoreStorageData,
        owner: CoreLocation,
    ): ServerRecord = data.hardware.create(requireNotNull(networkId), owner)

    /**
     * A successful claim binds the network identity to the claimed record's id, so later lookups
     * resolve to it. A null claim leaves the identity as it was.
     */
    override fun claim(
        data: CoreStorageData,
        id: UUID,
        owner: CoreLocation,
    ): ServerRecord? = data.hardware.claim(id, owner)?.also { bindNetworkIdentity(it.id) }

    override fun owned(
        data: CoreStorageData,
        id: UUID,
        owner: CoreLocation,
    ): ServerRecord? = data.hardware.owned(id, owner)

    override fun release(
        data: CoreStorageData,
        id: UUID,
        owner: CoreLocation,
    ) {
        data.hardware.release(id, owner)
    }

    /** Whether the server still holds owned creatures, machines, items, stored resources or energy. */
    override fun hasContents(record: ServerRecord): Boolean {
        // Creature ownership can only be checked on a ServerLevel. On the client, or with no
        // level, this is false and the result depends on the record alone.
        val creatureOwner =
            (level as? ServerLevel)
                ?.let { CoreStorageData.get(it.server) }
                ?.creatures
                ?.hasOwner(record.id) == true
        // Any single non-empty source is enough, for example one non-null item slot or just 1 unit
        // of stored energy.
        return creatureOwner ||
            record.machines.machines().isNotEmpty() ||
            record.items().any { it != null } ||
            record.storage.units().any { it.ledger.snapshot().stored.isNotEmpty() } ||
            record.power.energy.stored > 0
    }

    /** Places a missing upper half above the column when it loads on the server. */
    override fun onLoad() {
        super.onLoad()
        level?.let { currentLevel ->
            if (!currentLevel.isClientSide) {
                val upper = blockPos.above()
                // The bounds check stops placement past the build limit. Only air is replaced, so
                // if the space above is occupied the upper half simply stays missing.
                if (currentLevel.isInWorldBounds(upper) && currentLevel.getBlockState(upper).isAir) {
                    // The upper half copies this block's state and only switches the half, so its
                    // other properties match the lower block.
                    currentLevel.setBlockAndUpdate(
                        upper,
                        blockState.setValue(
                            BlockStateProperties.DOUBLE_BLOCK_HALF,
                            DoubleBlockHalf.UPPER,
                        ),
                    )
                }
            }
        }
        (level as? net.minecraft.server.level.ServerLevel)
            ?.getData(NexusAttachments.servers)
            ?.attach(this)
    }

    /**
     * Detaching first keeps the servers attachment from holding an entity that is being removed.
     */
    override fun setRemoved() {
        (level as? net.minecraft.server.level.ServerLevel)
            ?.getData(NexusAttachments.servers)
            ?.detach(this)
        super.setRemoved()
    }

    /**
     * A chunk unload also detaches the entity, and onLoad attaches it again when the chunk comes
     * back.
     */
    override fun onChunkUnloaded() {
        (level as? net.minecraft.server.level.ServerLevel)
            ?.getData(NexusAttachments.servers)
            ?.detach(this)
        super.onChunkUnloaded()
    }
}
