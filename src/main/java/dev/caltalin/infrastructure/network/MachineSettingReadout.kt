/*
 * Describes one machine setting: its choices, the current choice and whether it can be changed.
 * project builds it from a NexusMachineSetting, and write and read move it in matching field
 * order. The init checks also run after read, so decoded data that breaks them throws.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.platform.NexusMachineSetting
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization

data class MachineSettingReadout(
	val id: String,
	val label: Component,
	val values: List<Pair<String, Component>>,
	val selected: String,
	val editable: Boolean,
) {
	init {
		require(id.length in 1..64 && values.size in 1..16)
		// selected must equal one of the value ids, or construction fails.
		require(values.all { it.first.length in 1..64 } && values.any { it.first == selected })
	}
	fun write(buffer: RegistryFriendlyByteBuf) {
		buffer.writeUtf(id, 64); ComponentSerialization.STREAM_CODEC.encode(buffer, label)
		buffer.writeVarInt(values.size)
		values.forEach { (value, component) ->
			buffer.writeUtf(value, 64)
			ComponentSerialization.STREAM_CODEC.encode(buffer, component)
		}
		buffer.writeUtf(selected, 64); buffer.writeBoolean(editable)
	}
	companion object {
		/**
		 * A setting is editable only when the caller passes idle as true and the setting itself
		 * allows edits.
		 */
		fun project(setting: NexusMachineSetting, idle: Boolean) = MachineSettingReadout(
			setting.id, setting.label, setting.values.map { it.id to it.label }, setting.selected,
			idle && setting.editable
		)

		fun read(buffer: RegistryFriendlyByteBuf): MachineSettingReadout {
			val id = buffer.readUtf(64); val label = ComponentSerialization.STREAM_CODEC.decode(buffer)
			// The count is checked before List reads any entry, so a count outside 1..16 throws
			// without reading further.
			val values = List(buffer.readVarInt().also { require(it in 1..16) }) {
				buffer.readUtf(64) to ComponentSerialization.STREAM_CODEC.decode(buffer)
			}; val selected = buffer.readUtf(64); val editable = buffer.readBoolean()
			return MachineSettingReadout(id, label, values, selected, editable)
		}
	}
}
