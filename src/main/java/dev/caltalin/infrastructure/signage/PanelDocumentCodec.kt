/*
 * Converts panel documents to and from a network byte stream and an NBT compound, writing each run
 * as its kind, its style, then kind-specific fields. write and read must keep the same field
 * order, as must the keys shared by save and load. read and load rebuild documents through
 * PanelDocument.rich and throw on run counts above MAX_RUNS or unknown kinds. read also caps the
 * summed run length at MAX_CHARACTERS, and load still accepts the older version 1 layout.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.signage.PanelAlignment
import dev.caltalin.domain.signage.PanelDatum
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.domain.signage.PanelRun
import dev.caltalin.domain.signage.PanelStyle
import dev.caltalin.infrastructure.network.ResourceKeyWire
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * Canonical binary and NBT form for styled panel documents.
 */
object PanelDocumentCodec {
    fun write(buffer: RegistryFriendlyByteBuf, value: PanelDocument) {
        buffer.writeEnum(value.alignment)
        buffer.writeVarInt(value.runs().size)
        // The kind byte 0, 1 or 2 written for each run must match the branches in read, which
        // throws on any other value.
        value.runs().forEach { run ->
            buffer.writeByte(
                when (run) {
                    is PanelRun.Text -> 0
                    is PanelRun.Item -> 1
                    is PanelRun.Data -> 2
                },
            )
            // Style fields go out as color, size, bold, italic, underline, the same order read
            // passes them to the PanelStyle constructor.
            buffer.writeInt(run.style.color)
            buffer.writeVarInt(run.style.size)
            buffer.writeBoolean(run.style.bold)
            buffer.writeBoolean(run.style.italic)
            buffer.writeBoolean(run.style.underline)
            when (run) {
                is PanelRun.Text -> buffer.writeUtf(run.value, PanelDocument.MAX_CHARACTERS)
                is PanelRun.Item -> {
                    ResourceKeyWire.write(buffer, run.key)
                    buffer.writeBoolean(run.linked)
                    buffer.writeBoolean(run.caption)
                }
                is PanelRun.Data -> buffer.writeEnum(run.datum)
            }
        }
    }

    fun read(buffer: RegistryFriendlyByteBuf): PanelDocument {
        val alignment = buffer.readEnum(PanelAlignment::class.java)
        val runCount = buffer.readVarInt()
        // Checking the count before building the ArrayList means a negative or oversized count
        // from the stream never sizes the list.
        require(runCount in 0..PanelDocument.MAX_RUNS)
        var totalCharacters = 0
        val runs = ArrayList<PanelRun>(runCount)
        repeat(runCount) {
            val type = buffer.readByte().toInt()
            // The style is read before branching on the kind because write puts it ahead of the
            // kind-specific fields for every run.
            val style = PanelStyle(buffer.readInt(), buffer.readVarInt(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean())
            val run = when (type) {
                0 -> PanelRun.Text(buffer.readUtf(PanelDocument.MAX_CHARACTERS), style)
                // requireNotNull turns a null key from ResourceKeyWire.read into a failed read
                // instead of an Item run without a key.
                1 -> PanelRun.Item(requireNotNull(ResourceKeyWire.read(buffer)), buffer.readBoolean(), buffer.readBoolean(), style)
                2 -> PanelRun.Data(buffer.readEnum(PanelDatum::class.java), style)
                else -> throw IllegalArgumentException("Unknown panel component")
            }
            // The limit applies to the running total across runs, so two runs of 300 and 250
            // characters need MAX_CHARACTERS of at least 550, even if each run alone fits.
            totalCharacters += run.length
            require(totalCharacters <= PanelDocument.MAX_CHARACTERS)
            runs += run
        }
        return PanelDocument.rich(runs, alignment)
    }

    fun save(value: PanelDocument): CompoundTag {
        val tag = CompoundTag()
        // Version 2 marks the run-based layout, and load branches on this number to choose a
        // parser.
        tag.putInt("version", 2)
        tag.putString("alignment", value.alignment.name)
        val runs = ListTag()
        value.runs().forEach { run ->
            val nbt = CompoundTag()
            nbt.putInt("color", run.style.color)
            nbt.putInt("size", run.style.size)
            nbt.putBoolean("bold", run.style.bold)
            nbt.putBoolean("italic", run.style.italic)
            nbt.putBoolean("underline", run.style.underline)
            when (run) {
                is PanelRun.Text -> {
                    nbt.putString("kind", "text")
                    nbt.putString("text", run.value)
                }
                is PanelRun.Item -> {
                    nbt.putString("kind", "item")
                    // Only the id and components strings are stored, because load rebuilds every
                    // item key with ResourceTypeId.ITEM.
                    nbt.putString("item", run.key.id)
                    nbt.putString("components", run.key.components)
                    nbt.putBoolean("linked", run.linked)
                    nbt.putBoolean("caption", run.caption)
                }
                is PanelRun.Data -> {
                    nbt.putString("kind", "data")
                    nbt.putString("datum", run.datum.name)
                }
            }
            runs.add(nbt)
        }
        tag.put("runs", runs)
        return tag
    }

    fun load(tag: CompoundTag): PanelDocument {
        // Version 1 stored plain text lines with a single color.
        if (tag.getInt("version") == 1) {
            val lines = tag.getList("lines", Tag.TAG_STRING.toInt())
            // NBT getInt returns 0 for an absent key, so version 1 data without a color loads with
            // color 0.
            return PanelDocument(List(lines.size) { lines.getString(it) }, tag.getInt("color"))
        }
        // Any other version, including a tag with no version (read as 0), is rejected here.
        require(tag.getInt("version") == 2)
        val runs = tag.get("runs")
        // An empty ListTag has no meaningful element type, so the compound check runs only when
        // the list has entries, which keeps the cast below valid.
        require(runs is ListTag && runs.size <= PanelDocument.MAX_RUNS && (runs.isEmpty() || runs.elementType.toInt() == Tag.TAG_COMPOUND.toInt()))
        // PanelAlignment.valueOf and PanelDatum.valueOf throw IllegalArgumentException for names
        // that match no constant.
        return PanelDocument.rich(
            runs.map {
                val nbt = it as CompoundTag
                val style = PanelStyle(nbt.getInt("color"), nbt.getInt("size"), nbt.getBoolean("bold"), nbt.getBoolean("italic"), nbt.getBoolean("underline"))
                when (nbt.getString("kind")) {
                    "text" -> PanelRun.Text(nbt.getString("text"), style)
                    "item" -> PanelRun.Item(ResourceKey(ResourceTypeId.ITEM, nbt.getString("item"), nbt.getString("components")), nbt.getBoolean("linked"), nbt.getBoolean("caption"), style)
                    "data" -> PanelRun.Data(PanelDatum.valueOf(nbt.getString("datum")), style)
                    else -> throw IllegalArgumentException("Unknown panel component")
                }
            },
            PanelAlignment.valueOf(tag.getString("alignment")),
        )
    }
}
