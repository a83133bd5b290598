/*
 * Carries a snapshot of one job between network peers as a data class whose init rules run on
 * every construction, including after a read. write and read must keep the same field order. The
 * two tick estimates share one boolean flag, so both are present or both are absent.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.job.JobState
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf

data class JobReadout(
	val id: UUID,
	val state: JobState,
	val request: CraftGraphResource,
	val produced: Long,
	val progress: Int,
	val priority: Int,
	val minimumTicks: Long?,
	val serialTicks: Long?,
	val ahead: Int,
) {
	init {
		require(produced in 0..request.amount && progress in 0..1_000 && priority in 0..3 && ahead >= 0)
		// Both estimates are null together, or both are set with minimumTicks no larger than
		// serialTicks; for example, 40 and 100 passes, but 100 and 40 throws.
		require((minimumTicks == null && serialTicks == null) ||
			(minimumTicks != null && serialTicks != null && minimumTicks in 0..serialTicks))
	}
	fun write(buffer: RegistryFriendlyByteBuf) {
		buffer.writeUUID(id); buffer.writeEnum(state); CraftGraphResource.CODEC.encode(buffer, request)
		buffer.writeLong(produced); buffer.writeVarInt(progress); buffer.writeVarInt(priority)
		buffer.writeBoolean(minimumTicks != null)
		// serialTicks cannot be null here because of the init rule, so checkNotNull only restates
		// it.
		minimumTicks?.let { buffer.writeLong(it); buffer.writeLong(checkNotNull(serialTicks)) }
		buffer.writeVarInt(ahead)
	}
	companion object {
		fun read(buffer: RegistryFriendlyByteBuf): JobReadout {
			val id = buffer.readUUID(); val state = buffer.readEnum(JobState::class.java)
			val request = CraftGraphResource.CODEC.decode(buffer); val produced = buffer.readLong()
			val progress = buffer.readVarInt(); val priority = buffer.readVarInt()
			// The pair is read in the order it was written: minimum first, then serial.
			val eta = if (buffer.readBoolean()) buffer.readLong() to buffer.readLong() else null
			return JobReadout(id, state, request, produced, progress, priority, eta?.first, eta?.second, buffer.readVarInt())
		}
	}
}
