/*
 * Ties a multiblock machine's controller block to a machine host record kept in the shared core
 * storage, and drives its working animation on clients. Claiming, creating, checking and releasing
 * host records go through data.production, and only hosts whose fixedMachine equals this machine's
 * item are accepted. The record is exposed only while the structure check passes. activity() and
 * previewAnimation() change the active flag and the game-time stamps on the server, then send a
 * block update. getUpdateTag carries those values to clients, where handleUpdateTag reads them
 * back.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.MachineHostRecord
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.integration.nexus.NexusIndustry
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockState

class IndustrialMachineBlockEntity(
    position: BlockPos,
    state: BlockState,
) : ReferencedStorageBlockEntity<MachineHostRecord>(
    position,
    state,
    NexusBlockEntities.industrial.get(),
    "nexusIndustrial",
    "hostId",
    ),
    MachineOwner {
    /**
     * The cast throws ClassCastException if this entity sits on any block other than
     * IndustrialMachineBlock, and shape and structure checks cast the same way.
     */
    val definition: NexusIndustry.Machine
        get() = (blockState.block as IndustrialMachineBlock).machine

    override val machineLevel: Level?
        get() = level

    override var installedMachinesMutable = false
        private set

    /**
     * Returns null whenever the multiblock is broken, even though the stored record still exists.
     */
    override fun machineRecord(): MachineHostRecord? = record()?.takeIf { structureComplete() }
    var active = false
        private set
    var animationStarted = 0L
        private set
    var animationStopped = 0L
        private set
    /**
     * A value of -1 means no preview is playing; any other value is the game tick the preview
     * began.
     */
    var previewStarted = -1L
        private set

    fun previewAnimation(): Boolean {
        val world = level ?: return false
        if (world.isClientSide || active || !structureComplete()) return false
        val now = world.gameTime
        // At most one preview may start per ANIMATION_PERIOD ticks.
        if (previewStarted >= 0 && now - previewStarted < ANIMATION_PERIOD) return false
        // Wait until the last run has played its final animation cycle to the end.
        if (animationStopped > 0 && now <
            animationStarted +
            ((animationStopped - animationStarted).coerceAtLeast(1L) + ANIMATION_PERIOD - 1) /
            ANIMATION_PERIOD * ANIMATION_PERIOD
        ) {
            // Example with a period of 200: a run from tick 1000 to 1250 lasted 250 ticks, which
            // rounds up to 400, so previews are refused until tick 1400. coerceAtLeast counts a
            // zero-length run as one full cycle.
            return false
        }
        previewStarted = now
        // Pushes the new preview start to clients through getUpdateTag.
        world.sendBlockUpdated(blockPos, blockState, blockState, Block.UPDATE_CLIENTS)
        return true
    }

    fun structureComplete(): Boolean {
        val world = level ?: return false
        return (blockState.block as IndustrialMachineBlock).complete(world, blockPos, blockState)
    }

    override fun create(data: CoreStorageData, owner: CoreLocation): MachineHostRecord =
        data.production.createFixedHost(owner, definition.item)

    /**
     * Claims the host only if it exists and was made for this machine's item; otherwise returns
     * null and nothing is claimed.
     */
    override fun claim(data: CoreStorageData, id: UUID, owner: CoreLocation): MachineHostRecord? =
        data.production.findHost(id)
            ?.takeIf { it.fixedMachine == definition.item }
            ?.let { data.production.claimHost(id, owner) }

    override fun owned(data: CoreStorageData, id: UUID, owner: CoreLocation): MachineHostRecord? =
        data.production.ownedHost(id, owner)?.takeIf { it.fixedMachine == definition.item }

    override fun release(data: CoreStorageData, id: UUID, owner: CoreLocation) {
        data.production.releaseHost(id, owner)
    }

    override fun hasContents(record: MachineHostRecord): Boolean = true

    /**
     * Repeating the current value returns early, so the start and stop stamps keep their first
     * time. Without a level, both stamps fall back to 0.
     */
    fun activity(value: Boolean) {
        if (active == value) return
        active = value
        if (value) previewStarted = -1
        if (value) animationStarted = level?.gameTime ?: 0L
        else animationStopped = level?.gameTime ?: 0L
        level?.sendBlockUpdated(blockPos, blockState, blockState, Block.UPDATE_CLIENTS)
    }

    override fun getUpdateTag(registries: HolderLookup.Provider): CompoundTag = CompoundTag().apply {
        putBoolean("active", active)
        putLong("started", animationStarted)
        putLong("stopped", animationStopped)
        putLong("preview", previewStarted)
    }

    override fun getUpdatePacket(): ClientboundBlockEntityDataPacket = ClientboundBlockEntityDataPacket.create(this)

    /**
     * Tags without a preview key leave the preview off at -1.
     */
    override fun handleUpdateTag(tag: CompoundTag, registries: HolderLookup.Provider) {
        active = tag.getBoolean("active")
        animationStarted = tag.getLong("started")
        animationStopped = tag.getLong("stopped")
        previewStarted = if (tag.contains("preview")) tag.getLong("preview") else -1L
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        // On clients a saved tag is treated as sync data, while the server loads the stored host
        // reference through the base class.
        if (level?.isClientSide == true) handleUpdateTag(tag, registries) else super.loadAdditional(tag, registries)
    }

    companion object {
        /**
         * Length of one animation cycle, in game ticks.
         */
        const val ANIMATION_PERIOD: Int = 200
    }
}
