/*
 * Turns a snapshot of one server's state into bytes on a network buffer, and builds it back from
 * bytes on the receiving side. write and read must handle the fields in the same order: index,
 * count, position, token, item slots, bays, status, eight counters, drives, legacy flag and
 * dimension. read checks ranges and links between bays, item slots and drives, and throws from
 * require as soon as one check fails.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.hardware.HardwareKind
import net.minecraft.core.BlockPos
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.world.item.ItemStack
import java.util.UUID

data class ServerReadout(
    val token: UUID,
    val items: List<ItemStack>,
    val status: ServerStatus,
    val memoryUsed: Long,
    val memory: Long,
    val idlePower: Long,
    val power: Long,
    val supply: Long,
    val compute: Long,
    val effectiveCompute: Long,
    val operationCost: Long,
    val index: Int = 0,
    val count: Int = 1,
    val position: BlockPos = BlockPos.ZERO,
    val bays: List<HardwareBayReadout> = emptyList(),
    val drives: List<DriveReadout> = emptyList(),
    val legacyStorage: Boolean = false,
    val dimension: String = "",
) {
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(index)
        buffer.writeVarInt(count)
        buffer.writeBlockPos(position)
        buffer.writeUUID(token)
        // An empty item list is refused here, because read needs at least one slot.
        require(items.size in 1..28 && bays.size <= 28)
        buffer.writeVarInt(items.size); items.forEach { ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, it) }
        buffer.writeVarInt(bays.size)
        // Each bay is written as slot index, kind, number, mask and removal problem; read takes
        // them back in this order.
        bays.forEach { buffer.writeVarInt(it.index); buffer.writeEnum(it.kind); buffer.writeVarInt(it.number); buffer.writeLong(it.compatibleSlots); buffer.writeUtf(it.removalProblem, 80) }
        buffer.writeEnum(status)
        // read gets these counters back by position, values[0] to values[7], so this list and the
        // constructor call in read must change together.
        listOf(memoryUsed, memory, idlePower, power, supply, compute, effectiveCompute, operationCost).forEach { buffer.writeLong(it) }
        require(drives.size <= 8); buffer.writeVarInt(drives.size); drives.forEach { it.write(buffer) }
        buffer.writeBoolean(legacyStorage); buffer.writeUtf(dimension, 256)
    }
    companion object {
        fun read(buffer: RegistryFriendlyByteBuf): ServerReadout {
            // index counts among count readouts; for example, count 3 allows index 0, 1 or 2, and
            // count 0 is refused.
            val index = buffer.readVarInt(); val count = buffer.readVarInt(); require(count > 0 && index in 0 until count)
            val position = buffer.readBlockPos(); val token = buffer.readUUID()
            val slots = buffer.readVarInt(); require(slots in 1..28)
            val items = ArrayList<ItemStack>(slots); repeat(slots) { items += ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer) }
            val bayCount = buffer.readVarInt(); require(bayCount in 0..28)
            val bays = ArrayList<HardwareBayReadout>(bayCount)
            // each bay: slot index, hardware kind, installed number, compatible-slot mask (at most 36 bits), removal problem
            repeat(bayCount) {
                // A bay must point to a real item slot; with 28 slots that means 0 to 27. The mask
                // may not set any bit above bit 35.
                val bay = buffer.readVarInt(); require(bay in items.indices); val kind = buffer.readEnum(HardwareKind::class.java); val installed = buffer.readVarInt(); require(installed in 1..8); val mask = buffer.readLong(); require((mask ushr 36) == 0L); bays += HardwareBayReadout(bay, kind, installed, mask, buffer.readUtf(80))
            }
            // Two bays with the same slot index fail the read.
            require(bays.map(HardwareBayReadout::index).toSet().size == bays.size)
            val status = buffer.readEnum(ServerStatus::class.java)
            // If any of the eight counters is negative, the read stops.
            val values = List(8) { buffer.readLong().also { require(it >= 0L) } }
            val driveCount = buffer.readVarInt(); require(driveCount in 0..8)
            val drives = List(driveCount) { DriveReadout.read(buffer) }
            // Each drive needs its own bay, and that bay must be listed above with kind DRIVE.
            require(drives.map(DriveReadout::bay).toSet().size == drives.size && drives.all { drive -> bays.any { it.index == drive.bay && it.kind == HardwareKind.DRIVE } })
            val legacy = buffer.readBoolean(); val dimension = buffer.readUtf(256)
            return ServerReadout(token, items, status, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], index, count, position, bays, drives, legacy, dimension)
        }
    }
}
