/*
 * Carries one machine's display state across the network by writing it field by field into a
 * RegistryFriendlyByteBuf and rebuilding it from that buffer. write and read must stay in
 * lockstep: each field, count prefix and presence flag that write emits is consumed at the same
 * position by read, so adding or reordering a field means changing both. The init block checks the
 * same limits for locally built and decoded instances.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.platform.NexusMachineEquipment
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.world.item.ItemStack

data class MachineReadout(
    val id: UUID,
    val item: ItemStack,
    val type: String,
    val location: Component,
    val execution: Component,
    val status: Component,
    val capabilities: List<Component>,
    val recipes: Int,
    val products: List<CraftGraphResource>,
    val totalProducts: Int,
    val scrollRow: Int,
    val query: String,
    val operation: DeviceOperation?,
    val available: Boolean,
    val module: ManufacturingModuleReadout? = null,
    val canConfigure: Boolean = false,
    val equipment: List<NexusMachineEquipment> = emptyList(),
    val settings: List<MachineSettingReadout> = emptyList(),
) {
    /**
     * A failed check throws IllegalArgumentException; the limits match the maximum string lengths
     * passed to writeUtf and readUtf and the list-size checks in read.
     */
    init {
        require(equipment.size <= 8)
        require(settings.size <= 8)
        // products holds at most 56 entries, while totalProducts is a separate count with no upper
        // bound.
        require(type.length <= 256 && capabilities.size <= 16 && products.size <= 56)
        require(recipes >= 0 && totalProducts >= 0 && scrollRow >= 0 && query.length <= 64)
    }

    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(id)
        // The optional codec also accepts an empty stack here, unlike the equipment items further
        // down.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, item)
        buffer.writeUtf(type, 256)
        // The order location, execution, status matches the three consecutive decodes in read.
        listOf(location, execution, status).forEach { ComponentSerialization.STREAM_CODEC.encode(buffer, it) }
        buffer.writeVarInt(capabilities.size)
        capabilities.forEach { ComponentSerialization.STREAM_CODEC.encode(buffer, it) }
        buffer.writeVarInt(recipes)
        buffer.writeVarInt(products.size)
        products.forEach { CraftGraphResource.CODEC.encode(buffer, it) }
        buffer.writeVarInt(totalProducts)
        buffer.writeVarInt(scrollRow)
        buffer.writeUtf(query, 64)
        // The presence flag comes first, so read can tell whether a DeviceOperation follows.
        buffer.writeBoolean(operation != null)
        operation?.write(buffer)
        buffer.writeBoolean(available)
        buffer.writeBoolean(module != null)
        module?.write(buffer)
        buffer.writeBoolean(canConfigure)
        buffer.writeVarInt(equipment.size)
        equipment.forEach {
            ItemStack.STREAM_CODEC.encode(buffer, it.item)
            buffer.writeVarInt(it.installed)
            buffer.writeVarInt(it.limit)
        }
        buffer.writeVarInt(settings.size)
        settings.forEach { it.write(buffer) }
    }

    companion object {
        /**
         * Kotlin evaluates constructor arguments left to right, so the decodes consume the buffer
         * in write's order; each list's size prefix is range-checked before any element is
         * decoded.
         */
        fun read(buffer: RegistryFriendlyByteBuf) = MachineReadout(
            buffer.readUUID(),
            ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
            buffer.readUtf(256),
            ComponentSerialization.STREAM_CODEC.decode(buffer),
            ComponentSerialization.STREAM_CODEC.decode(buffer),
            ComponentSerialization.STREAM_CODEC.decode(buffer),
            List(buffer.readVarInt().also { require(it in 0..16) }) { ComponentSerialization.STREAM_CODEC.decode(buffer) },
            buffer.readVarInt(),
            List(buffer.readVarInt().also { require(it in 0..56) }) { CraftGraphResource.CODEC.decode(buffer) },
            buffer.readVarInt(), buffer.readVarInt(), buffer.readUtf(64),
            if (buffer.readBoolean()) DeviceOperation.read(buffer) else null,
            buffer.readBoolean(),
            if (buffer.readBoolean()) ManufacturingModuleReadout.read(buffer) else null,
            buffer.readBoolean(),
            List(buffer.readVarInt().also { require(it in 0..8) }) {
                // The arguments read item, installed and limit, in the order write wrote them.
                NexusMachineEquipment(ItemStack.STREAM_CODEC.decode(buffer), buffer.readVarInt(), buffer.readVarInt())
            },
            List(buffer.readVarInt().also { require(it in 0..8) }) { MachineSettingReadout.read(buffer) },
        )
    }
}
