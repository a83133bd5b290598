/*
 * Holds one module's UUID token, installed and expected stacks and busy flag, and moves it across
 * a registry-aware buffer, with write and read pairing up field by field.
 */
package dev.caltalin.infrastructure.network

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.world.item.ItemStack

data class ManufacturingModuleReadout(
    val token: UUID,
    val installed: ItemStack,
    val expected: ItemStack,
    val busy: Boolean
) {
    // Compares the stacks by content rather than by identity.
    fun same(other: ManufacturingModuleReadout?): Boolean =
        other != null &&
            token == other.token &&
            busy == other.busy &&
            ItemStack.matches(installed, other.installed) &&
            ItemStack.matches(expected, other.expected)

    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(token)
        // The installed stack uses the optional codec, so it may be empty, while expected uses the
        // plain codec, which refuses an empty stack.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, installed)
        ItemStack.STREAM_CODEC.encode(buffer, expected)
        buffer.writeBoolean(busy)
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf) = ManufacturingModuleReadout(
            buffer.readUUID(),
            ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
            ItemStack.STREAM_CODEC.decode(buffer),
            buffer.readBoolean()
        )
    }
}
