/*
 * Holds a creature device's settings and acts on them on the server about once a second. configure
 * checks and stores new values, marks the entity changed and sends a block update so clients
 * receive the full saved tag. The same fields round-trip through a versioned compound tag. The
 * working area is a box in front of the device. A capture device hands one eligible mob that is
 * not busy to the animation service. Otherwise, a stored creature matching the selection is
 * released at the area's centre.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities

import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Mob
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

class CreatureDeviceBlockEntity(
    position: BlockPos,
    state: BlockState,
) : NexusNodeBlockEntity(position, state, NexusBlockEntities.creatureDevice.get()) {
    /**
     * Mode is read from the current block each time and is never saved in the tag.
     */
    val captures get() = (this.blockState.block as CreatureDeviceBlock).capture
    var enabled = false
        private set
    var radius = 2
        private set
    var showArea = false
        private set
    var selection = ""
        private set

    /**
     * The centre sits radius + 1 blocks ahead along FACING; with radius 2 facing north it is three
     * blocks north, and the 5-wide area then spans from that block's far side back to the device's
     * front face.
     */
    fun center(): Vec3 = Vec3.atBottomCenterOf(this.blockPos.relative(this.blockState.getValue(CreatureDeviceBlock.FACING), radius + 1))

    /**
     * The box is 2r+1 wide on both horizontal axes and 3 tall, raised 1.5 so its bottom rests on
     * the centre block's floor; radius 2 gives 5 by 3 by 5.
     */
    fun area(): AABB = AABB.ofSize(center().add(0.0, 1.5, 0.0), radius * 2.0 + 1, 3.0, radius * 2.0 + 1)

    fun configure(enabled: Boolean, radius: Int, show: Boolean, selection: String) {
        // These are the same bounds loadAdditional checks; bad input throws
        // IllegalArgumentException before any field changes.
        require(radius in 1..8 && selection.length <= 64)
        this.enabled = enabled
        this.radius = radius
        this.showArea = show
        this.selection = selection
        setChanged()
        // Flag 3 notifies neighbours and sends the change to clients, which then receive
        // getUpdateTag through getUpdatePacket.
        level?.sendBlockUpdated(blockPos, blockState, blockState, 3)
    }

    fun tick() {
        val level = this.level as? ServerLevel ?: return
        // Acts once per second, staggered by block position.
        if (!enabled || ((level.gameTime + blockPos.asLong()) % 20L).toInt() != 0) return
        // Without a network binding at this position nothing happens this cycle.
        val binding = CreatureNetworkAccess.at(level, blockPos) ?: return
        val service = level.getData(NexusAttachments.creatureAnimations)
        if (captures) {
            // The binding is re-resolved when the capture completes; it is dropped if the device or mob no longer qualifies.
            level.getEntitiesOfClass(Mob::class.java, area()) { CreatureEligibility.problem(it) == null && !service.busy(it.uuid) }
                .take(1)
                .forEach { mob -> service.capture(mob, Vec3.atCenterOf(blockPos)) { CreatureNetworkAccess.at(level, blockPos)?.takeIf { !this.isRemoved && this.enabled && area().intersects(mob.boundingBox) } } }
        } else {
            // Release stops early when first finds no definition for the binding's owners and
            // selection.
            val definition = CoreStorageData.get(level.server).creatures.first(CreatureNetworkAccess.owners(binding), selection) ?: return
            service.release(center(), binding, definition.id)
        }
    }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        tag.put("creatureDevice", CompoundTag().apply {
            putInt("version", 1); putBoolean("enabled", enabled); putInt("radius", radius); putBoolean("show", showArea); putString("selection", selection)
        })
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        // A tag without the device compound keeps the field defaults.
        if (!tag.contains("creatureDevice")) return
        val data = tag.getCompound("creatureDevice")
        // Any value outside what configure accepts rejects the node and leaves the defaults; a
        // missing version reads as 0 and is rejected.
        if (data.getInt("version") != 1 || data.getInt("radius") !in 1..8 || data.getString("selection").length > 64) {
            rejectNode("Invalid creature device configuration")
            return
        }
        enabled = data.getBoolean("enabled"); radius = data.getInt("radius"); showArea = data.getBoolean("show"); selection = data.getString("selection")
    }

    /**
     * Clients get the full saved data, including the device compound, so they can see radius and
     * showArea.
     */
    override fun getUpdateTag(registries: HolderLookup.Provider): CompoundTag = saveWithoutMetadata(registries)
    override fun getUpdatePacket(): ClientboundBlockEntityDataPacket = ClientboundBlockEntityDataPacket.create(this)
}
