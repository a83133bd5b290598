/*
 * Sends the status readout of one device to a terminal menu as a custom packet payload, identified
 * by TYPE and serialized by CODEC. The encoder writes the fixed scalar fields, then a counted
 * machine list, then each optional nested readout behind a boolean presence flag, and ends with
 * the network name and dimension. The decoder reads the same sequence and checks numeric ranges as
 * it goes, throwing when a value falls outside them. A malformed packet therefore fails to decode
 * instead of producing an inconsistent readout.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NodeRole
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

data class TerminalDevicePayload(
    val menuId: Int,
    val session: UUID,
    val device: DeviceReadout,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<TerminalDevicePayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<TerminalDevicePayload>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "terminal_device"),
        )
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, TerminalDevicePayload> = StreamCodec.of(
            { buffer, packet ->
                buffer.writeVarInt(packet.menuId)
                buffer.writeUUID(packet.session)
                val value = packet.device
                buffer.writeEnum(value.role)
                buffer.writeBoolean(value.available)
                buffer.writeLong(value.stored)
                buffer.writeLong(value.capacity)
                buffer.writeLong(value.energy)
                buffer.writeLong(value.energyCapacity)
                // This count prefixes the machine list, and the reader accepts only counts from 0
                // through 9.
                buffer.writeVarInt(value.machines.size)
                value.machines.forEach { machine ->
                    buffer.writeUUID(machine.id)
                    // Item stacks use the registry-aware stream codec, which is why the codec
                    // works on RegistryFriendlyByteBuf.
                    ItemStack.STREAM_CODEC.encode(buffer, machine.item)
                    buffer.writeBoolean(machine.busy)
                }
                buffer.writeUtf(value.interfaceMode, 32)
                buffer.writeVarInt(value.nodes)
                // Each optional readout is a flag followed by its own body. The nested write and
                // read must consume exactly the bytes the other produces, or every later field is
                // misaligned.
                buffer.writeBoolean(value.server != null)
                value.server?.write(buffer)
                buffer.writeBoolean(value.productionActive)
                buffer.writeBoolean(value.operation != null)
                value.operation?.write(buffer)
                buffer.writeBoolean(value.cluster != null)
                value.cluster?.write(buffer)
                buffer.writeBoolean(value.module != null)
                value.module?.write(buffer)
                buffer.writeBoolean(value.wireless != null)
                value.wireless?.write(buffer)
                ComponentSerialization.STREAM_CODEC.encode(buffer, value.networkName)
                // This 256-character cap must match the readUtf(256) call at the end of the
                // decoder.
                buffer.writeUtf(value.dimension, 256)
            },
            { buffer ->
                val menuId = buffer.readVarInt()
                val session = buffer.readUUID()
                val role = buffer.readEnum(NodeRole::class.java)
                val available = buffer.readBoolean()
                val stored = buffer.readLong()
                // These checks hold 0 <= stored <= capacity and 0 <= energy <= energyCapacity. For
                // example, stored 500 with capacity 400 makes require throw
                // IllegalArgumentException, and decoding stops.
                require(stored >= 0L)
                val capacity = buffer.readLong()
                require(capacity >= stored)
                val energy = buffer.readLong()
                require(energy >= 0L)
                val energyCapacity = buffer.readLong()
                require(energyCapacity >= energy)
                val machineCount = buffer.readVarInt()
                require(machineCount in 0 until 10)
                // List(n) runs the builder n times in order, so each machine's id, item and busy
                // flag are read one after another, just as they were written.
                val machines = List(machineCount) {
                    DeviceMachine(
                        id = buffer.readUUID(),
                        item = ItemStack.STREAM_CODEC.decode(buffer),
                        busy = buffer.readBoolean(),
                    )
                }
                val interfaceMode = buffer.readUtf(32)
                val nodes = buffer.readVarInt()
                require(nodes >= 0)
                // Kotlin evaluates named arguments in the order written, so the reads inside this
                // constructor call continue the stream in the encoder's order. Moving an argument
                // would change which bytes it reads.
                TerminalDevicePayload(
                    menuId = menuId,
                    session = session,
                    device = DeviceReadout(
                        role = role,
                        available = available,
                        stored = stored,
                        capacity = capacity,
                        energy = energy,
                        energyCapacity = energyCapacity,
                        machines = machines,
                        interfaceMode = interfaceMode,
                        nodes = nodes,
                        server = if (buffer.readBoolean()) ServerReadout.read(buffer) else null,
                        productionActive = buffer.readBoolean(),
                        operation = if (buffer.readBoolean()) DeviceOperation.read(buffer) else null,
                        cluster = if (buffer.readBoolean()) ClusterReadout.read(buffer) else null,
                        module = if (buffer.readBoolean()) ManufacturingModuleReadout.read(buffer) else null,
                        wireless = if (buffer.readBoolean()) WirelessReadout.read(buffer) else null,
                        networkName = ComponentSerialization.STREAM_CODEC.decode(buffer),
                        dimension = buffer.readUtf(256),
                    ),
                )
            },
        )
    }
}
