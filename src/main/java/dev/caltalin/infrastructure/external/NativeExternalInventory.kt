/*
 * Adapts a vanilla chest or barrel block entity into an item-typed ExternalResourceStorage,
 * reading and moving stacks through an InvWrapper over that entity's own Container. discover
 * yields one adapter for a plain container, or two for a double chest whose capability exposes a
 * CompoundContainer holding both halves. Each transfer re-checks accessible, sizes the move from
 * contents or a simulated insertion, and prepares the matching side of AggregatedStorage. It then
 * performs the real slot moves and the commit inside the overworld's boundaries execute call, and
 * afterwards invalidates this address in the level's externalNetworks. A mismatch between the
 * planned move and the real move throws instead of returning a partial count.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.api.resource.addExact
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.BlockBoundaryParticipant
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.CompoundContainer
import net.minecraft.world.Container
import net.minecraft.world.level.block.ChestBlock
import net.minecraft.world.level.block.entity.BarrelBlockEntity
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.ChestBlockEntity
import net.minecraft.world.level.block.state.properties.ChestType
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.items.wrapper.InvWrapper

/**
 * The constructor is private, so instances come only from discover, which has already checked the
 * entity's class and its exposed capability.
 */
class NativeExternalInventory private constructor(
    private val level: ServerLevel,
    override val entity: BlockEntity
) : ExternalResourceStorage {
    /**
     * Joins the dimension id and the packed block position, so equal positions in different
     * dimensions give different addresses.
     */
    override val address: String = "${level.dimension().location()}|${entity.blockPos.asLong()}"
    override val resourceType: ResourceTypeId = ResourceTypeId.ITEM
    private val codec = ItemResourceCodec(level.registryAccess())
    /**
     * Wraps the entity itself rather than the compound container, so each double-chest half sees
     * only its own slots.
     */
    private val handler = InvWrapper(entity as Container)

    /**
     * True only on the server thread, with the entity unremoved and still at its position, its
     * chunk and any partner chunk loaded, and the capability still an InvWrapper over this entity
     * or over a compound that contains it. The shr 4 turns a block coordinate into a chunk
     * coordinate, so x = -1 gives chunk -1.
     */
    fun accessible(): Boolean {
        if (!level.server.isSameThread ||
            entity.isRemoved ||
            !level.chunkSource.hasChunk(entity.blockPos.x shr 4, entity.blockPos.z shr 4) ||
            LoadedBlockAccess.entity(level, entity.blockPos) != entity ||
            !counterpartLoaded(level, entity)
        ) return false
        // Queries the north side whatever side discover used, and a null capability counts as
        // inaccessible.
        val exposed = level.getData(NexusAttachments.capabilityQueries).get(
            Capabilities.ItemHandler.BLOCK,
            entity.blockPos,
            Direction.NORTH
        ) ?: return false
        // Only the exact InvWrapper class is accepted, not subclasses
        if (exposed.javaClass != InvWrapper::class.java) return false
        val inventory = (exposed as InvWrapper).inv
        return inventory == entity ||
            (
                inventory is CompoundContainer &&
                    inventory.contains(entity as Container)
                )
    }

    /**
     * Sums slot limits with addExact, so an overflow throws ArithmeticException rather than
     * wrapping; this does not check accessible first.
     */
    override fun capacity(): Long {
        return (0 until handler.slots).fold(0L) { total, slot ->
            Math.addExact(total, handler.getSlotLimit(slot).toLong())
        }
    }

    override fun contents(): Map<ResourceKey, Long> {
        // Throws instead of returning an empty map, so callers do not mistake a lost owner for an
        // empty inventory.
        if (!accessible()) throw IllegalStateException("External inventory owner changed")
        BlockBoundaryParticipant.verifyMetadata(entity)
        return mutableMapOf<ResourceKey, Long>().also { result ->
            for (slot in 0 until handler.slots) {
                val stack = handler.getStackInSlot(slot)
                if (!stack.isEmpty) {
                    val key = codec.key(stack)
                    require(codec.transferable(key)) { "External inventory contains an oversized resource identity" }
                    // Merges counts of the same key across slots, so slots holding 64 and 10 of
                    // one item give 74.
                    result.addExact(key, stack.count.toLong())
                }
            }
        }
    }

    override fun importInto(request: ResourceStack, storage: AggregatedStorage): Long {
        if (!accessible() || request.key.type != ResourceTypeId.ITEM) return 0
        val available = contents().getOrDefault(request.key, 0L)
        if (available == 0L) return 0
        // Caps the request at what the inventory holds, so a request for 100 against 74 present
        // prepares 74.
        val prepared = storage.prepareInsertion(ResourceStack(request.key, request.amount.coerceAtMost(available)))
        if (prepared.amount == 0L) return 0
        val boundary = BlockBoundaryParticipant.prepare(level, entity)
        // Any throw inside this block happens before prepared.commit, so the storage side is
        // committed only after every extraction matched.
        return level.server.overworld().getData(NexusAttachments.boundaries).execute(boundary) {
            var remaining = prepared.amount
            for (slot in 0 until handler.slots) {
                if (remaining == 0L) break
                val current = handler.getStackInSlot(slot)
                if (current.isEmpty || codec.key(current) != request.key) continue
                // With 74 remaining, a slot of 64 yields 64 and the next slot of 10 yields 10.
                val expected = minOf(remaining, current.count.toLong()).toInt()
                val extracted = handler.extractItem(slot, expected, false)
                if (extracted.isEmpty || codec.key(extracted) != request.key ||
                    extracted.count != expected
                ) throw IllegalStateException("Native inventory extraction changed during transfer")
                remaining -= extracted.count.toLong()
            }
            check(remaining == 0L) { "Native inventory no longer contains the prepared amount" }
            prepared.commit()
        }.also { level.getData(NexusAttachments.externalNetworks).invalidate(address) }
    }

    override fun exportFrom(request: ResourceStack, storage: AggregatedStorage): Long {
        if (!accessible() || request.key.type != ResourceTypeId.ITEM) return 0
        // Caps the request at what the aggregated storage currently has of this key.
        val available = request.amount.coerceAtMost(storage.available().getOrDefault(request.key, 0L))
        if (available == 0L) return 0
        // A first simulation sizes how much the inventory can take before storage is asked to
        // prepare anything.
        val allocation = insertionSlots(request.key, available)
        val accepted = allocation.values.sumOf(Int::toLong)
        if (accepted == 0L) return 0
        val prototype = codec.stack(request.key)
        val prepared = storage.prepareExtraction(ResourceStack(request.key, accepted))
        if (prepared.amount == 0L) return 0
        // prepareExtraction may grant less than was asked, so the simulation is rerun for the
        // granted amount and must match it exactly, or the slot layout changed in between.
        val limited = insertionSlots(request.key, prepared.amount)
        check(limited.values.sumOf(Int::toLong) == prepared.amount) {
            "Native inventory changed during preparation"
        }
        val boundary = BlockBoundaryParticipant.prepare(level, entity)
        return level.server.overworld().getData(NexusAttachments.boundaries).execute(boundary) {
            // Inserts in the slot order of the simulated allocation, and any leftover stack throws
            // before the commit.
            limited.forEach { (slot, amount) ->
                check(handler.insertItem(slot, prototype.copyWithCount(amount), false).isEmpty) {
                    "Native inventory insertion changed during transfer"
                }
            }
            prepared.commit()
        }.also { level.getData(NexusAttachments.externalNetworks).invalidate(address) }
    }

    /**
     * Returns 0 for non-item keys or an inaccessible inventory.
     */
    override fun insertionCapacity(request: ResourceStack): Long =
        if (request.key.type == resourceType && accessible()) {
            insertionSlots(request.key, request.amount).values.sumOf(Int::toLong)
        } else 0

    /**
     * Simulates insertion slot by slot, offering at most one max stack each time. For a maximum of
     * 100 with a max stack of 64: an empty slot 0 takes 64, then slot 1 holding 50 of the same
     * item is offered 36 and takes 14, giving {0=64, 1=14}.
     */
    private fun insertionSlots(key: ResourceKey, maximum: Long): Map<Int, Int> {
        var remaining = maximum
        val allocation = linkedMapOf<Int, Int>()
        val prototype = codec.stack(key)
        for (slot in 0 until handler.slots) {
            if (remaining == 0L) break
            val offered = minOf(remaining, prototype.maxStackSize.toLong()).toInt()
            val remainder = handler.insertItem(slot, prototype.copyWithCount(offered), true)
            // Rejects a simulated remainder that is larger than the offer or that has a different
            // key.
            check(remainder.count in 0..offered && (remainder.isEmpty || codec.key(remainder) == key)) {
                "Inventory simulation changed the offered resource"
            }
            val accepted = offered - remainder.count
            if (accepted > 0) {
                allocation[slot] = accepted
                remaining -= accepted
            }
        }
        return allocation
    }

    companion object {
        fun discover(level: ServerLevel, position: BlockPos, side: Direction): List<NativeExternalInventory> {
            if (!level.chunkSource.hasChunk(position.x shr 4, position.z shr 4)) return emptyList()
            val entity = LoadedBlockAccess.entity(level, position) ?: return emptyList()
            // The exact class comparison rejects subclasses of either block entity.
            if (entity::class.java !in setOf(ChestBlockEntity::class.java, BarrelBlockEntity::class.java) ||
                !counterpartLoaded(level, entity)
            ) return emptyList()
            val exposed = level.getData(NexusAttachments.capabilityQueries).get(
                Capabilities.ItemHandler.BLOCK,
                position,
                side
            ) ?: return emptyList()
            if (exposed.javaClass != InvWrapper::class.java) return emptyList()
            val inventory = (exposed as InvWrapper).inv
            // A plain chest or barrel exposes an InvWrapper over the entity itself.
            if (inventory == entity) return listOf(NativeExternalInventory(level, entity))
            if (entity !is ChestBlockEntity || inventory !is CompoundContainer || !inventory.contains(entity)) return emptyList()
            // A compound container reported for a chest whose type is SINGLE is rejected.
            if (entity.blockState.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return emptyList()
            val neighbourPosition = position.relative(ChestBlock.getConnectedDirection(entity.blockState))
            if (!level.chunkSource.hasChunk(neighbourPosition.x shr 4, neighbourPosition.z shr 4)) return emptyList()
            val neighbour = LoadedBlockAccess.entity(level, neighbourPosition) as? ChestBlockEntity
                ?: return emptyList()
            if (neighbour::class.java != ChestBlockEntity::class.java || !inventory.contains(neighbour)) return emptyList()
            // Sorting by packed position gives the same order whichever half was queried.
            return listOf(entity, neighbour).sortedBy { it.blockPos.asLong() }.map { NativeExternalInventory(level, it) }
        }

        /**
         * True for non-chests and single chests; otherwise true only when the chunk of the
         * connected half is loaded.
         */
        private fun counterpartLoaded(level: ServerLevel, entity: BlockEntity): Boolean =
            when {
                entity !is ChestBlockEntity || entity.blockState.getValue(ChestBlock.TYPE) == ChestType.SINGLE -> true
                else -> entity.blockPos.relative(ChestBlock.getConnectedDirection(entity.blockState)).let { neighbour ->
                    level.chunkSource.hasChunk(neighbour.x shr 4, neighbour.z shr 4)
                }
            }
    }
}
