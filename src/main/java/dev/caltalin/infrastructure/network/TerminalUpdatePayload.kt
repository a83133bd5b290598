/*
 * Carries one server-built snapshot of an open item terminal to the client: identity and revision,
 * storage totals, visible item and fluid rows, panel rows, view settings, technology stages and
 * the creature grouping mask. CODEC's writer and reader walk the fields in one fixed order, so any
 * new field must go into both lambdas at the same position. Nested readouts serialize themselves
 * through their own write, read and optional helpers. On decode, every bounded count or index is
 * checked with require, which throws IllegalArgumentException and fails the whole frame instead of
 * building a partial payload.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.creature.CreatureGrouping
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack

/** One server-authored frame for an open item terminal. */
data class TerminalUpdatePayload(
    val menuId: Int,
    val session: UUID,
    val revision: Long,
    val replace: Boolean,
    val status: StorageStatus,
    val capacity: Long,
    val used: Long,
    val cores: Int,
    val scrollRow: Int,
    val totalRows: Int,
    val query: String,
    val error: String,
    val rows: List<TerminalRow>,
    val mode: TerminalMode = TerminalMode.STORAGE,
    val activeJobs: Int = 0,
    val filter: TerminalResourceFilter = TerminalResourceFilter.ITEMS,
    val panelRows: List<TerminalPanelRow> = emptyList(),
    val machines: Int = 0,
    val problems: Int = 0,
    val sort: TerminalSort = TerminalSort.NAME,
    val jobFilter: TerminalJobFilter = TerminalJobFilter.ALL,
    val indexing: Boolean = false,
    val technology: List<TechnologyStageReadout> = emptyList(),
    /** Creature grouping bit mask; must be accepted by CreatureGrouping.decode. */
    val creatureGrouping: Int = 71
) : CustomPacketPayload {
    /**
     * Returns the shared TYPE so the networking layer can route this payload by its id.
     */
    override fun type(): CustomPacketPayload.Type<TerminalUpdatePayload> = TYPE

    companion object {
        /**
         * Both sides must register the payload under this same namespace and path, or frames
         * cannot be matched to this codec.
         */
        val TYPE = CustomPacketPayload.Type<TerminalUpdatePayload>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "terminal_update")
        )
        /**
         * The first lambda encodes and the second decodes; writeEnum and readEnum use the enum
         * ordinal, so reordering constants in StorageStatus, TerminalMode, TerminalSort or
         * TerminalJobFilter changes what existing ordinals mean.
         */
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, TerminalUpdatePayload> = StreamCodec.of(
            { buffer, payload ->
                buffer.writeVarInt(payload.menuId)
                buffer.writeUUID(payload.session)
                buffer.writeLong(payload.revision)
                buffer.writeBoolean(payload.replace)
                buffer.writeEnum(payload.status)
                buffer.writeLong(payload.capacity)
                buffer.writeLong(payload.used)
                buffer.writeVarInt(payload.cores)
                buffer.writeVarInt(payload.scrollRow)
                buffer.writeVarInt(payload.totalRows)
                // Both strings are capped at 64 characters here and in the reader, so a longer
                // query or error fails while encoding rather than on the client.
                buffer.writeUtf(payload.query, 64)
                buffer.writeUtf(payload.error, 64)
                // The count is written before the rows so the reader knows how many to read; the
                // reader accepts at most 96, so a larger list encodes but is rejected on decode.
                buffer.writeVarInt(payload.rows.size)
                payload.rows.forEach { row ->
                    buffer.writeVarInt(row.index)
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, row.item)
                    buffer.writeLong(row.amount)
                    buffer.writeBoolean(row.producible)
                    buffer.writeUtf(row.jobState, 64)
                    // A presence flag precedes the optional UUID; the reader reads a UUID only
                    // when this flag is true, keeping both sides aligned.
                    buffer.writeBoolean(row.job != null)
                    row.job?.let(buffer::writeUUID)
                    FluidStack.OPTIONAL_STREAM_CODEC.encode(buffer, row.fluid)
                    buffer.writeVarInt(row.completed)
                    buffer.writeVarInt(row.total)
                    ResourceVisualReadout.writeOptional(buffer, row.visual)
                    CreatureSlotReadout.writeOptional(buffer, row.creature)
                }
                buffer.writeEnum(payload.mode)
                buffer.writeVarInt(payload.activeJobs)
                // The filter goes over the wire as its integer mask and is rebuilt on decode by
                // passing that integer to the TerminalResourceFilter constructor.
                buffer.writeVarInt(payload.filter.mask)
                buffer.writeVarInt(payload.panelRows.size)
                payload.panelRows.forEach { row ->
                    buffer.writeVarInt(row.index)
                    ComponentSerialization.STREAM_CODEC.encode(buffer, row.title)
                    ComponentSerialization.STREAM_CODEC.encode(buffer, row.summary)
                    // Same presence-flag pattern as the row job UUID.
                    buffer.writeBoolean(row.identity != null)
                    row.identity?.let(buffer::writeUUID)
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, row.item)
                    buffer.writeVarInt(row.active)
                    buffer.writeVarInt(row.parallelism)
                }
                buffer.writeVarInt(payload.machines)
                buffer.writeVarInt(payload.problems)
                buffer.writeEnum(payload.sort)
                buffer.writeEnum(payload.jobFilter)
                buffer.writeBoolean(payload.indexing)
                buffer.writeVarInt(payload.technology.size)
                // Each stage writes itself; the reader calls TechnologyStageReadout.read once for
                // each counted stage.
                payload.technology.forEach { it.write(buffer) }
                // Sent as a raw integer; the reader only accepts values that
                // CreatureGrouping.decode maps to a non-null result.
                buffer.writeVarInt(payload.creatureGrouping)
            },
            { buffer ->
                val menuId = buffer.readVarInt()
                val session = buffer.readUUID()
                val revision = buffer.readLong()
                val replace = buffer.readBoolean()
                val status = buffer.readEnum(StorageStatus::class.java)
                val capacity = buffer.readLong()
                val used = buffer.readLong()
                val cores = buffer.readVarInt()
                // Negative scroll or row totals throw here and abort decoding.
                val scrollRow = buffer.readVarInt().also { require(it >= 0) }
                val totalRows = buffer.readVarInt().also { require(it >= 0) }
                val query = buffer.readUtf(64)
                val error = buffer.readUtf(64)
                val rowCount = buffer.readVarInt()
                // The count is bounded before ArrayList sizing, so the allocation never exceeds 96
                // slots; a count of 97 throws immediately.
                require(rowCount in 0..96)
                val rows = ArrayList<TerminalRow>(rowCount)
                repeat(rowCount) {
                    // Indexes run from 0 to 95; a count of 96 is allowed, but no index may be 96,
                    // and duplicate indexes are not checked.
                    val index = buffer.readVarInt().also { require(it in 0 until 96) }
                    val item = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer)
                    // Amounts and progress counters must be non-negative; completed is not checked
                    // against total.
                    val amount = buffer.readLong().also { require(it >= 0) }
                    val producible = buffer.readBoolean()
                    val jobState = buffer.readUtf(64)
                    val job = if (buffer.readBoolean()) buffer.readUUID() else null
                    val fluid = FluidStack.OPTIONAL_STREAM_CODEC.decode(buffer)
                    val completed = buffer.readVarInt().also { require(it >= 0) }
                    val total = buffer.readVarInt().also { require(it >= 0) }
                    val visual = ResourceVisualReadout.readOptional(buffer)
                    val creature = CreatureSlotReadout.readOptional(buffer)
                    rows += TerminalRow(index, item, amount, producible, jobState, job, fluid, completed, total, visual, creature)
                }
                val mode = buffer.readEnum(TerminalMode::class.java)
                val activeJobs = buffer.readVarInt().also { require(it >= 0) }
                val filter = TerminalResourceFilter(buffer.readVarInt())
                val panelCount = buffer.readVarInt()
                // At most six panels, each with an index from 0 to 5, mirroring the row limits
                // above on a smaller scale.
                require(panelCount in 0..6)
                val panels = ArrayList<TerminalPanelRow>(panelCount)
                repeat(panelCount) {
                    val index = buffer.readVarInt().also { require(it in 0 until 6) }
                    val title = ComponentSerialization.STREAM_CODEC.decode(buffer)
                    val summary = ComponentSerialization.STREAM_CODEC.decode(buffer)
                    val identity = if (buffer.readBoolean()) buffer.readUUID() else null
                    val item = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer)
                    val active = buffer.readVarInt().also { require(it >= 0) }
                    val parallelism = buffer.readVarInt().also { require(it >= 0) }
                    panels += TerminalPanelRow(index, title, summary, identity, item, active, parallelism)
                }
                val machines = buffer.readVarInt().also { require(it >= 0) }
                val problems = buffer.readVarInt().also { require(it >= 0) }
                val sort = buffer.readEnum(TerminalSort::class.java)
                val jobFilter = buffer.readEnum(TerminalJobFilter::class.java)
                val indexing = buffer.readBoolean()
                val technologyCount = buffer.readVarInt()
                // Up to seven technology stages are accepted.
                require(technologyCount in 0..7)
                val technology = ArrayList<TechnologyStageReadout>(technologyCount)
                repeat(technologyCount) { technology += TechnologyStageReadout.read(buffer) }
                // Generations must be unique: generations 1, 2, 2 give 2 distinct values against a
                // list size of 3, so the require throws.
                require(technology.map { it.generation }.distinct().size == technology.size)
                val creatureGrouping = buffer.readVarInt()
                // Rejects masks that CreatureGrouping.decode cannot interpret, matching the rule
                // on the creatureGrouping property.
                require(CreatureGrouping.decode(creatureGrouping) != null)
                // Arguments are positional and follow the constructor's declaration order, so they
                // must stay in step with it if fields are added or reordered.
                TerminalUpdatePayload(menuId, session, revision, replace, status, capacity, used, cores, scrollRow,
                    totalRows, query, error, rows, mode, activeJobs, filter, panels, machines, problems, sort, jobFilter,
                    indexing, technology, creatureGrouping)
            }
        )
    }
}
