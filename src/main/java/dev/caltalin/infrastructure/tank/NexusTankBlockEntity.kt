package dev.caltalin.infrastructure.tank

import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.resource.SingleResourceTank
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import org.slf4j.LoggerFactory

class NexusTankBlockEntity(position: BlockPos, state: BlockState) : BlockEntity(NexusBlockEntities.tank.get(), position, state), NexusResourceStorage {
    val kind = (state.block as NexusTankBlock).kind
    private val tank = SingleResourceTank(kind.resourceType, TankKind.CAPACITY)
    private var quarantined: CompoundTag? = null
    val fluids = NexusTankFluids(this)
    val blocked get() = quarantined != null
    val stored get() = tank.contents

    override val identity get() = this
    override val entity get() = this
    override val resourceType get() = kind.resourceType
    override fun capacity(): Long = TankKind.CAPACITY
    override fun contents(): Map<ResourceKey, Long> {
        if (blocked) throw IllegalStateException("Nexus tank data is quarantined")
        return stored?.let { mapOf(it.key to it.amount) } ?: emptyMap()
    }

    override fun insert(request: ResourceStack, simulate: Boolean): Long {
        if (!available() || !NexusExtensions.registry.accepts(request.key)) return 0
        val inserted = tank.insert(request, simulate)
        if (!simulate && inserted > 0) changed()
        return inserted
    }

    override fun extract(request: ResourceStack, simulate: Boolean): Long {
        if (!available() || !NexusExtensions.registry.accepts(request.key)) return 0
        val extracted = tank.extract(request, simulate)
        if (!simulate && extracted > 0) changed()
        return extracted
    }

    private fun available() = level?.isClientSide == false && !isRemoved && !blocked
    private fun changed() { setChanged(); level?.scheduleTick(blockPos, blockState.block, 5) }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        // Unreadable data is written back unchanged
        quarantined?.let { tag.merge(it.copy()); return }
        tag.putInt("tankVersion", 1)
        stored?.let { contents ->
            tag.put("contents", CompoundTag().apply {
                putString("id", contents.key.id)
                putString("components", contents.key.components)
                putLong("amount", contents.amount)
            })
        }
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        quarantined = null
        tank.restore(null)
        try {
            require(!tag.contains("tankVersion") || tag.getInt("tankVersion") == 1) { "Unsupported Nexus tank format" }
            require(!tag.contains("contents") || tag.contains("contents", Tag.TAG_COMPOUND.toInt())) { "Invalid Nexus tank contents" }
            val contents = tag.getCompound("contents").takeIf { tag.contains("contents") }
            tank.restore(contents?.let {
                ResourceStack(ResourceKey(resourceType, it.getString("id"), it.getString("components")), it.getLong("amount"))
            })
        } catch (failure: IllegalArgumentException) {
            quarantined = tag.copy()
            LoggerFactory.getLogger(NexusTankBlockEntity::class.java).error("Nexus tank at {} quarantined; original payload retained", blockPos, failure)
        }
    }

    override fun getUpdatePacket() = ClientboundBlockEntityDataPacket.create(this)
    override fun getUpdateTag(registries: HolderLookup.Provider) = CompoundTag().also { saveAdditional(it, registries) }
}
