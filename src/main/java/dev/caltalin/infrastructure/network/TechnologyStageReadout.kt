/*
 * Carries one technology stage's display data across the network as a validated value. The init
 * checks run on every construction, including the one at the end of read, so a malformed packet
 * throws instead of producing a bad readout. write and read must keep the same field order:
 * generation, icon, hardware, machines with their flags, both compute values, the overall flag,
 * then modules.
 */
package dev.caltalin.infrastructure.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.world.item.ItemStack

data class TechnologyStageReadout(
    val generation: Int,
    val icon: ItemStack,
    val hardware: List<ItemStack>,
    val machines: List<TechnologyMachineReadout>,
    val minimumCompute: Long,
    val availableCompute: Long,
    val available: Boolean,
    val modules: List<TechnologyMachineReadout> = emptyList()
) {
    /**
     * read does not check the generation or the icon itself, so these checks are what reject them.
     */
    init {
        require(!icon.isEmpty)
        require(generation in 1..7)
        require(hardware.size in 1..8)
        require(hardware.none(ItemStack::isEmpty))
        require(machines.size in 1..4)
        require(machines.none { it.item.isEmpty })
        require(minimumCompute >= 0L && availableCompute >= 0L)
        // Modules may be empty, matching the default, unlike hardware and machines, which need at
        // least one entry.
        require(modules.size <= 4)
        require(modules.none { it.item.isEmpty })
    }

    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(generation)
        ItemStack.STREAM_CODEC.encode(buffer, icon)
        buffer.writeVarInt(hardware.size)
        hardware.forEach { ItemStack.STREAM_CODEC.encode(buffer, it) }
        buffer.writeVarInt(machines.size)
        // Each machine is written as its item and then its availability flag, and read decodes
        // them in that pair order.
        machines.forEach { machine ->
            ItemStack.STREAM_CODEC.encode(buffer, machine.item)
            buffer.writeBoolean(machine.available)
        }
        buffer.writeVarLong(minimumCompute)
        buffer.writeVarLong(availableCompute)
        buffer.writeBoolean(available)
        buffer.writeVarInt(modules.size)
        modules.forEach { module ->
            ItemStack.STREAM_CODEC.encode(buffer, module.item)
            buffer.writeBoolean(module.available)
        }
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf): TechnologyStageReadout {
            val generation = buffer.readVarInt()
            val icon = ItemStack.STREAM_CODEC.decode(buffer)
            // The count is checked before the list is built, so a count of 9 throws before any
            // stack is decoded.
            val hardware = List(buffer.readVarInt().also {
                require(it in 1..8)
            }) { ItemStack.STREAM_CODEC.decode(buffer) }
            val machines = List(buffer.readVarInt().also {
                require(it in 1..4)
            }) { TechnologyMachineReadout(ItemStack.STREAM_CODEC.decode(buffer), buffer.readBoolean()) }
            val minimum = buffer.readVarLong()
            val compute = buffer.readVarLong()
            val available = buffer.readBoolean()
            val modules = List(buffer.readVarInt().also {
                require(it in 0..4)
            }) { TechnologyMachineReadout(ItemStack.STREAM_CODEC.decode(buffer), buffer.readBoolean()) }
            return TechnologyStageReadout(
                generation, icon, hardware, machines, minimum, compute, available, modules
            )
        }
    }
}
