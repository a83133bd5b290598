/*
 * Carries a compound state tagged with a menu number and a session UUID as a custom network
 * payload under the nexus_storage:creature_state type.
 */
package dev.caltalin.infrastructure.creature

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

internal data class CreatureStatePayload(val menu: Int, val session: UUID, val state: CompoundTag) : CustomPacketPayload {
  override fun type() = TYPE

  companion object {
    val TYPE = CustomPacketPayload.Type<CreatureStatePayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "creature_state"))
    /**
     * The writer and the reader must handle the fields in the same order: varint menu, then UUID,
     * then NBT. Decoding fails with an exception if the NBT reads back as null.
     */
    val CODEC: StreamCodec<RegistryFriendlyByteBuf, CreatureStatePayload> =
      StreamCodec.of(
        { b, v -> b.writeVarInt(v.menu); b.writeUUID(v.session); b.writeNbt(v.state) },
        { CreatureStatePayload(it.readVarInt(), it.readUUID(), checkNotNull(it.readNbt())) },
      )
  }
}
