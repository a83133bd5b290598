/*
 * Keeps a per-level registry that maps panel ids to shared document records and persists it as
 * Minecraft saved data. Each mutation stores a new record under a fresh random id, with a revision
 * taken from one rising counter. It then repoints the affected panels, prunes records no panel
 * still uses and marks the data dirty. `edit` treats the revision as an optimistic check against
 * the value the caller last saw. A load that fails validation empties the registry, keeps the raw
 * tag and makes it read-only, so `save` writes that tag back unchanged.
 */
package dev.caltalin.infrastructure.signage

import com.mojang.logging.LogUtils
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.domain.signage.PanelRun
import java.util.UUID
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.saveddata.SavedData

/** Stores panel documents and their exhibited stack identifiers in level saved data. */
class PanelDocuments : SavedData() {
    /** One saved revision shared by one or more panels. */
    data class Record(val document: PanelDocument, val exhibits: List<String>, val revision: Long)

    /**
     * Record id to record, in insertion order, so saves list documents in a stable order.
     */
    private val records = linkedMapOf<UUID, Record>()
    /**
     * Panel id to record id; several panels may point at one record, and every value must be a key
     * of `records`.
     */
    private val panels = linkedMapOf<UUID, UUID>()
    /**
     * Last revision handed out; it starts at 0, so the first revision is 1.
     */
    private var sequence = 0L
    /**
     * Non-null only after a failed load; it holds the untouched input tag.
     */
    private var preserved: CompoundTag? = null

    /** Whether this registry may mutate information documents. */
    fun available(): Boolean = preserved == null

    /** Registers a panel document with a single exhibit, skipping an empty one. */
    fun register(panel: UUID, document: PanelDocument, exhibit: String): Record =
        register(panel, document, listOf(exhibit).filter(String::isNotEmpty))

    /** Registers a panel's document once; an already registered panel keeps its record. */
    fun register(panel: UUID, document: PanelDocument, exhibits: List<String>): Record {
        // Throws IllegalStateException while quarantined, unlike `combine`/`edit`, which return
        // null.
        check(available())
        // An already registered panel gets its existing record back, and the new document and
        // exhibits are ignored.
        panels[panel]?.let { return records.getValue(it) }
        val id = UUID.randomUUID()
        records[id] = Record(document, exhibits.toList(), next())
        panels[panel] = id
        setDirty()
        return records.getValue(id)
    }

    /** Shares one rich-content record among panels whose combined exhibits fit the slot capacity. */
    fun combine(members: List<UUID>): Record? {
        if (!available()) return null
        require(members.isNotEmpty())
        // `getValue` throws for any member that was never registered.
        val ids = members.map(panels::getValue).distinct()
        // All members already share one record, so it is returned without a new revision.
        if (ids.size == 1) return records.getValue(ids.single())
        val sources = ids.map(records::getValue)
        val exhibits = sources.flatMap(Record::exhibits)
        // Counts distinct exhibits. For example, [a,b] and [b,c] give 3, and more than 36 aborts
        // before anything changes.
        if (exhibits.distinct().size > 36) return null
        // Empty documents are dropped, and a newline run is put between the remaining ones, so two
        // non-empty sources A and B become A, "\n", B.
        val runs = sources.map { it.document.runs() }.filter(List<*>::isNotEmpty)
            .flatMapIndexed { index, source ->
                if (index == 0) source else listOf(PanelRun.Text("\n")) + source
            }
        val merged = try {
            // Takes the alignment from the first member's record and returns null if `rich`
            // rejects the merged runs.
            PanelDocument.rich(runs, sources.first().document.alignment)
        } catch (_: IllegalArgumentException) {
            return null
        }
        val record = Record(merged, exhibits.distinct(), next())
        val id = UUID.randomUUID()
        records[id] = record
        // Every member is repointed, including members that had already shared a record.
        members.forEach { panels[it] = id }
        // An old record survives if a panel outside `members` still refers to it.
        prune(ids)
        setDirty()
        return record
    }

    /** Applies an edit to the selected panels only when they share one record at the expected revision. */
    fun edit(members: List<UUID>, expected: Long, value: PanelDocument): Record? {
        if (!available()) return null
        val ids = members.map(panels::getValue).distinct()
        // Rejects members spread over several records, or a stale revision, so concurrent edits
        // cannot overwrite each other.
        if (ids.size != 1 || records.getValue(ids.single()).revision != expected) return null
        // The edited revision starts with no exhibits.
        val record = Record(value, emptyList(), next())
        val id = UUID.randomUUID()
        records[id] = record
        members.forEach { panels[it] = id }
        prune(ids)
        setDirty()
        return record
    }

    /** Removes one panel and any orphaned document reachable only through that panel. */
    fun remove(panel: UUID) {
        if (!available()) return
        val id = panels.remove(panel) ?: return
        prune(listOf(id))
        setDirty()
    }

    /** Gives the panel its own revision of its document with a single exhibit. */
    fun describe(panel: UUID, exhibit: String): Record {
        check(available())
        val old = panels.getValue(panel)
        val current = records.getValue(old)
        // Keeps the document text but replaces the exhibit list with the single given exhibit,
        // detaching this panel from any record it shared.
        val record = Record(current.document, listOf(exhibit), next())
        val id = UUID.randomUUID()
        records[id] = record
        panels[panel] = id
        prune(listOf(old))
        setDirty()
        return record
    }

    /** Drops the given records that no panel refers to anymore. */
    private fun prune(ids: List<UUID>) {
        // Only ids with no remaining panel reference are deleted, so shared records stay.
        ids.filterNot(panels.values::contains).forEach(records::remove)
    }

    private fun next(): Long {
        // Throws ArithmeticException instead of wrapping once the counter reaches Long.MAX_VALUE.
        sequence = Math.incrementExact(sequence)
        return sequence
    }

    override fun save(tag: CompoundTag, registries: HolderLookup.Provider): CompoundTag {
        // When quarantined, it returns a copy of the original tag and ignores `tag`, so invalid
        // data is written back unchanged.
        preserved?.let { return it.copy() }
        tag.putInt("version", 1)
        tag.putLong("sequence", sequence)
        tag.put("documents", ListTag().apply {
            records.forEach { (id, record) ->
                add(CompoundTag().apply {
                    putUUID("id", id)
                    putLong("revision", record.revision)
                    put("document", PanelDocumentCodec.save(record.document))
                    put("exhibits", ListTag().apply {
                        record.exhibits.forEach { add(StringTag.valueOf(it)) }
                    })
                })
            }
        })
        tag.put("panels", ListTag().apply {
            panels.forEach { (panel, document) ->
                add(CompoundTag().apply {
                    putUUID("panel", panel)
                    putUUID("document", document)
                })
            }
        })
        return tag
    }

    companion object {
        /** Returns the registry kept in the level's data storage. */
        fun get(level: ServerLevel): PanelDocuments = level.dataStorage.computeIfAbsent(
            Factory({ PanelDocuments() }, { tag, _ -> load(tag) }, null),
            "nexus_information_documents",
        )

        /** Loads the registry; invalid data is kept as is and leaves the registry read-only. */
        fun load(tag: CompoundTag) = PanelDocuments().also { documents ->
            try {
                // Any failed `require` below throws IllegalArgumentException, which the catch
                // turns into quarantine.
                require(tag.getInt("version") == 1) { "Unsupported information panel registry" }
                // A missing or non-long `sequence` would otherwise read as 0.
                require(tag.contains("sequence", Tag.TAG_LONG.toInt()))
                documents.sequence = tag.getLong("sequence")
                require(documents.sequence >= 0)

                tag.loadEntries("documents").forEach {
                    val item = it as CompoundTag
                    val revision = item.getLong("revision")
                    // Keeps every loaded revision at or below the counter, so `next()` cannot
                    // reissue one.
                    require(revision in 1..documents.sequence)
                    val storedExhibits = item.getList("exhibits", Tag.TAG_STRING.toInt())
                    val exhibits = storedExhibits.map(Tag::getAsString)
                    // Applies the same 36-entry cap as `combine` and allows only `nexus_storage:`
                    // ids written in lowercase, digits and underscores.
                    require(exhibits.size <= 36 &&
                        exhibits.all { value -> value.matches(Regex("nexus_storage:[a-z0-9_]+")) })
                    val id = item.getUUID("id")
                    val record = Record(
                        PanelDocumentCodec.load(item.getCompound("document")),
                        exhibits,
                        revision,
                    )
                    // A duplicate record id fails the load.
                    require(documents.records.put(id, record) == null)
                }
                tag.loadEntries("panels").forEach {
                    val item = it as CompoundTag
                    val document = item.getUUID("document")
                    // Records are loaded first, so each panel's target must already exist here; a
                    // duplicate panel id also fails.
                    require(documents.records.containsKey(document))
                    require(documents.panels.put(item.getUUID("panel"), document) == null)
                }
            } catch (failure: IllegalArgumentException) {
                documents.preserved = tag.copy()
                // Drops any entries loaded before the failure, so a quarantined registry exposes
                // nothing.
                documents.records.clear()
                documents.panels.clear()
                LogUtils.getLogger().error(
                    "Nexus information documents are quarantined; original data preserved",
                    failure,
                )
            }
        }

        /**
         * A missing or non-list field throws. An empty list is accepted whatever its element type,
         * and a non-empty list must hold compounds, which is what makes the casts above succeed.
         */
        private fun CompoundTag.loadEntries(field: String) = (get(field) as? ListTag)
            ?.takeIf { it.isEmpty() || it.elementType == Tag.TAG_COMPOUND } ?: throw IllegalArgumentException("Invalid panel registry list: $field")
    }
}
