/*
 * Identifies a portable terminal or creature tablet that has been bound to a network, and checks
 * whether that binding still works. bind stamps the item with a tag holding the network anchor, a
 * dimension and a random binding UUID. read(stack, slot) turns that tag back into a key, and the
 * buffer methods carry the key over the network. valid then re-reads the player's slot, compares
 * the result with this key, and requires a reachable server on the anchored network that
 * authorizes the player.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusItems
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.phys.Vec3
import java.util.UUID

data class PortableTerminalKey(
    val anchor: UUID,
    val dimension: String,
    val binding: UUID,
    val slot: Int
) {
    /**
     * Takes the first server on the anchor's network whose record has a wireless range that
     * reaches the player. The check uses whether the player and server share a dimension, plus the
     * squared distance to the block centre, so a player 3 blocks away gives 9.0. A missing record
     * or range makes the comparison with true fail, so that server is skipped.
     */
    fun server(player: ServerPlayer): ServerBlockEntity? =
        player.server.overworld().getData(NexusAttachments.networkFabric)
            .networkServers(anchor)
            .firstOrNull { server ->
                server.record()?.let(WirelessHardware::range)?.let {
                    WirelessRange.INTERDIMENSIONAL.reaches(
                        it,
                        player.level().dimension() == server.level!!.dimension(),
                        player.position().distanceToSqr(Vec3.atCenterOf(server.blockPos))
                    )
                } == true
            }

    /**
     * Data-class equality compares all four fields. Moving the item to another slot, or binding it
     * again (which makes a new random binding UUID), makes an older key stop matching.
     */
    fun valid(player: ServerPlayer): Boolean =
        player.isAlive &&
            read(player.inventory.getItem(slot), slot) == this &&
            server(player)?.let { server ->
                NetworkAuthorization.permits(player, checkNotNull(server.level), server.blockPos) &&
                    server.record()?.let(WirelessHardware::range)?.let {
                        WirelessRange.INTERDIMENSIONAL.reaches(
                            it,
                            player.level().dimension() == server.level!!.dimension(),
                            player.position().distanceToSqr(Vec3.atCenterOf(server.blockPos))
                        )
                    } == true
            } == true

    fun write(buffer: RegistryFriendlyByteBuf) {
        // The field order and the 256-character limit must match read(buffer) exactly, or the
        // decoded fields will shift.
        buffer.writeUUID(anchor); buffer.writeUtf(dimension, 256); buffer.writeUUID(binding); buffer.writeVarInt(slot)
    }

    companion object {
        private const val DATA = "nexus_portable_terminal"

        /**
         * Throws if the block is not part of a network or its anchor has no identity entry. Each
         * call overwrites the item's tag with a fresh binding UUID.
         */
        fun bind(stack: ItemStack, server: NexusNodeBlockEntity) {
            val level = server.level as ServerLevel
            val anchor = checkNotNull(
                level.getData(NexusAttachments.topology)
                    .networkAt(server.blockPos)
                    ?.id
            )
            val entry = checkNotNull(CoreStorageData.get(level.server).identities.find(anchor))
            CustomData.update(DataComponents.CUSTOM_DATA, stack) { data ->
                data.put(
                    DATA,
                    CompoundTag().apply {
                        putInt("dataVersion", 2)
                        putUUID("anchor", anchor)
                        // The stored location is "dimension|..."; only the dimension part is kept.
                        putString("dimension", entry.location.value.substringBefore('|'))
                        putUUID("binding", UUID.randomUUID())
                    }
                )
            }
        }

        /**
         * Returns null for the wrong item, a stack count other than 1, a rejected slot, a missing
         * tag, a dataVersion outside 1..2, missing UUIDs, or a dimension that does not parse as a
         * resource location.
         */
        fun read(stack: ItemStack, slot: Int): PortableTerminalKey? {
            // Only hotbar slots (0..8) and the offhand slot (40) are accepted.
            if ((!stack.`is`(NexusItems.portableTerminal.get()) && !stack.`is`(NexusItems.creatureTablet.get())) ||
                stack.count != 1 ||
                (slot !in 0..8 && slot != 40)
            ) return null
            val data = stack.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return null
            val tag = data.getCompound(DATA) ?: return null
            return takeIf {
                tag.getInt("dataVersion") in 1..2 &&
                    tag.hasUUID("anchor") &&
                    tag.hasUUID("binding") &&
                    ResourceLocation.tryParse(tag.getString("dimension")) != null
            }?.let {
                PortableTerminalKey(
                    tag.getUUID("anchor"),
                    tag.getString("dimension"),
                    tag.getUUID("binding"),
                    slot
                )
            }
        }

        fun read(buffer: RegistryFriendlyByteBuf): PortableTerminalKey {
            val anchor = buffer.readUUID()
            val dimension = buffer.readUtf(256)
            val binding = buffer.readUUID()
            val slot = buffer.readVarInt()
            // Applies the same slot rule as read(stack), but throws IllegalArgumentException
            // instead of returning null.
            require(slot in 0..8 || slot == 40)
            return PortableTerminalKey(anchor, dimension, binding, slot)
        }
    }
}
