/*
 * Sends one bay's drive readout over the network; write encodes the fields in a fixed order, and
 * read decodes them in that same order while rejecting out-of-range values.
 */
package dev.caltalin.infrastructure.network

import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * Fill levels and state of the drive in one bay.
 */
data class DriveReadout(
    val bay: Int,
    val items: Long,
    val fluids: Long,
    val itemCapacity: Long,
    val fluidCapacity: Long,
    val reserved: Boolean,
    val evacuating: Boolean,
    val occupied: Boolean = items > 0L || fluids > 0L
) {
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(bay); buffer.writeLong(items); buffer.writeLong(fluids); buffer.writeLong(itemCapacity)
        buffer.writeLong(fluidCapacity); buffer.writeBoolean(reserved); buffer.writeBoolean(evacuating)
        // Occupied is sent as stored, so the receiver does not recompute it from the counts.
        buffer.writeBoolean(occupied)
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf): DriveReadout {
            val bay = buffer.readVarInt()
            // Bay must be 0 through 27; otherwise require throws IllegalArgumentException.
            require(bay in 0 until 28)
            val values = List(4) { buffer.readLong().also { value -> require(value >= 0L) } }
            // Items 65 with item capacity 64 fails here.
            require(values[0] <= values[2] && values[1] <= values[3])
            // Arguments evaluate left to right, so the booleans map to reserved, evacuating,
            // occupied as written.
            return DriveReadout(
                bay, values[0], values[1], values[2], values[3],
                buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean()
            )
        }
    }
}
