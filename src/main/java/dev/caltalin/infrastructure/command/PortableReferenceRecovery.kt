/*
 * Finds portable owner records (cores, hosts, energy units and servers) whose recorded block
 * location is loaded but empty, and hands one back to a player as a block item tagged with the
 * record id. orphaned lists candidates from the storage data. issue looks the record up again and
 * re-checks its location. It then builds the item through a replaceable builder and, inside the
 * overworld boundaries attachment, releases ownership and inserts the item. Every entry point
 * asserts the server thread, and issue rechecks storage identity and record owner before mutating
 * anything.
 */
package dev.caltalin.infrastructure.command

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.OwnedRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.transfer.BlockBoundaryParticipant
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.entity.BlockEntityType

internal object PortableReferenceRecovery {
    // Portable owners whose recorded location is a loaded, empty block with no block entity.
    fun orphaned(server: MinecraftServer): List<OrphanedOwner> {
        check(server.isSameThread)
        val data = CoreStorageData.get(server)
        if (!data.available()) return emptyList()
        // Cores, hosts and energy records that the hardware store contains are skipped, while
        // every server record is considered.
        return (
            data.owners().filterNot { data.hardware.containsCore(it.id) }.map { PortableOwnerKind.CORE to it } +
                data.production.hostOwners().filterNot { data.hardware.containsHost(it.id) }.map { PortableOwnerKind.HOST to it } +
                data.energy.owners().filterNot { data.hardware.containsEnergy(it.id) }.map { PortableOwnerKind.ENERGY to it } +
                data.hardware.owners().map { PortableOwnerKind.SERVER to it }
        ).mapNotNull { (kind, record) ->
            val owner = record.owner ?: return@mapNotNull null
            emptyLocation(server, owner)?.let { OrphanedOwner(kind, record.id, owner) }
        }
    }

    fun issue(
        player: ServerPlayer,
        kind: PortableOwnerKind,
        id: UUID,
        prepareReference: (PortableOwnerKind, UUID, CoreStorageData) -> ItemStack? = ::reference,
        preparePlayer: (ServerPlayer) -> BoundaryParticipant = {
            PlayerBoundaryParticipant.prepare(it) { it.containerMenu.carried }
        },
    ): Boolean {
        val server = player.server
        check(server.isSameThread)
        val data = CoreStorageData.get(server)
        // A free slot is required up front so that the insertion inside the boundary can be
        // asserted rather than handled.
        if (!data.available() || player.inventory.freeSlot < 0) return false
        val record = find(data, kind, id) ?: return false
        val owner = record.owner
        // Ownerless records skip the location check; owned ones must still point at a loaded,
        // empty block, and that anchor goes to persistEmptyLocation before any item is built.
        if (owner != null) {
            val anchor = emptyLocation(server, owner) ?: return false
            BlockBoundaryParticipant.persistEmptyLocation(anchor.first, anchor.second)
        }

        // A null from the builder returns false before any ownership changes; the default builder
        // returns null for every CORE record.
        val stack = prepareReference(kind, id, data) ?: return false
        val participant = preparePlayer(player)
        if (CoreStorageData.raw(server) !== data) error("Resource authority changed during recovery preparation")
        val boundaries = server.overworld().getData(NexusAttachments.boundaries)
        boundaries.execute(participant) {
            // The owner captured before preparation must be unchanged when the boundary body runs,
            // otherwise this throws.
            if (record.owner != owner) error("Portable ownership changed during recovery preparation")
            if (owner != null) {
                when (kind) {
                    PortableOwnerKind.CORE -> data.release(id, owner)
                    PortableOwnerKind.HOST -> data.production.releaseHost(id, owner)
                    PortableOwnerKind.ENERGY -> data.energy.release(id, owner)
                    PortableOwnerKind.SERVER -> data.hardware.release(id, owner)
                }
            }
            // The add must take the whole stack, leaving it empty, or the boundary body fails.
            check(player.inventory.add(stack) && stack.isEmpty) { "Reserved recovery inventory slot is unavailable" }
        }
        return true
    }

    /**
     * Applies the same hardware filters as orphaned, so a record hidden from that list cannot be
     * issued by id.
     */
    private fun find(data: CoreStorageData, kind: PortableOwnerKind, id: UUID): OwnedRecord? = when (kind) {
        PortableOwnerKind.CORE -> data.find(id)?.takeUnless { data.hardware.containsCore(id) }
        PortableOwnerKind.HOST -> data.production.findHost(id)?.takeUnless { data.hardware.containsHost(id) }
        PortableOwnerKind.ENERGY -> data.energy.find(id)?.takeUnless { data.hardware.containsEnergy(id) }
        PortableOwnerKind.SERVER -> data.hardware.find(id)
    }

    private fun emptyLocation(server: MinecraftServer, owner: CoreLocation): Pair<ServerLevel, BlockPos>? {
        // Levels are matched by the string form of their dimension key; an unknown dimension
        // yields null.
        val level = server.allLevels.firstOrNull { it.dimension().location().toString() == owner.dimension } ?: return null
        val pos = BlockPos.of(owner.position)
        // Shifting by 4 turns block coordinates into chunk coordinates, e.g. x = -17 gives chunk
        // -2. An unloaded chunk yields null instead of being loaded.
        if (!level.chunkSource.hasChunk(pos.x shr 4, pos.z shr 4)) return null
        val state = LoadedBlockAccess.state(level, pos)
        // A null block state counts as not empty.
        return (level to pos).takeIf { state?.isAir == true && LoadedBlockAccess.entity(level, pos) == null }
    }

    private fun reference(kind: PortableOwnerKind, id: UUID, data: CoreStorageData): ItemStack? {
        val block: Block
        val blockEntity: BlockEntityType<*>
        when (kind) {
            PortableOwnerKind.CORE -> return null
            PortableOwnerKind.ENERGY -> {
                val capacity = data.energy.find(id)?.energy?.capacity ?: return null
                // The tier is chosen by exact capacity match; a capacity that matches no tier
                // gives no item.
                val tier = SolarTier.entries.firstOrNull { it.capacity == capacity } ?: return null
                block = NexusBlocks.solarGenerators.getValue(tier).get()
                blockEntity = NexusBlockEntities.solarGenerator.get()
            }
            PortableOwnerKind.HOST -> {
                val host = data.production.findHost(id) ?: return null
                val machine = host.fixedMachine ?: return null
                // The namespace is dropped from the machine id, e.g. "ns:press" becomes "press",
                // which is then the lookup key.
                block = NexusBlocks.industrial.getValue(machine.id.substringAfter(':')).get()
                blockEntity = NexusBlockEntities.industrial.get()
            }
            PortableOwnerKind.SERVER -> {
                block = NexusBlocks.server.get()
                blockEntity = NexusBlockEntities.server.get()
            }
        }
        val stack = ItemStack(block)
        val tag = CompoundTag()
        // A host with a fixed machine stores its data under "nexusIndustrial"; every other case
        // uses the kind's own dataKey.
        val key = if (kind == PortableOwnerKind.HOST && data.production.findHost(id)?.fixedMachine != null) "nexusIndustrial" else kind.dataKey
        tag.put(key, CompoundTag().apply {
            // The nested tag holds a version of 1 and the record id under the kind's idKey.
            putInt("dataVersion", 1)
            putUUID(kind.idKey, id)
        })
        BlockItem.setBlockEntityData(stack, blockEntity, tag)
        return stack
    }
}
