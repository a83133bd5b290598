/*
 * Holds one job's output item, tick progress, total duration and JobState, and sends them over a
 * RegistryFriendlyByteBuf; read must take the fields in exactly the order write puts them.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.job.JobState

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.world.item.ItemStack

data class DeviceOperation(
    val output: ItemStack,
    val ticks: Int,
    val duration: Int,
    val state: JobState,
) {
    fun write(buffer: RegistryFriendlyByteBuf) {
        ItemStack.STREAM_CODEC.encode(buffer, output)
        buffer.writeVarInt(ticks)
        buffer.writeVarInt(duration)
        buffer.writeEnum(state)
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf): DeviceOperation {
            val output = ItemStack.STREAM_CODEC.decode(buffer)
            val ticks = buffer.readVarInt()
            require(ticks >= 0)
            val duration = buffer.readVarInt()
            // A duration of zero is rejected, and ticks may equal but not exceed it: 40 of 40
            // passes, 41 of 40 throws.
            require(duration > 0 && ticks <= duration)
            val state = buffer.readEnum(JobState::class.java)
            return DeviceOperation(output, ticks, duration, state)
        }
    }
}
