/*
 * Converts monitor layouts to and from an NBT compound and a network buffer. The NBT form stores
 * widget kinds by name under a version number, which lets read accept older single-size tiles. The
 * buffer form carries no version and depends on write and read visiting the fields in the same
 * order.
 */
package dev.caltalin.infrastructure.monitoring

import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.network.RegistryFriendlyByteBuf

object MonitorLayoutCodec {
    /**
     * Always writes version 2, so layouts saved here are read back through the width and height
     * keys.
     */
    fun write(layout: MonitorLayout): CompoundTag = CompoundTag().apply {
        putInt(
            "version",
            2,
        )
        putInt("width", layout.width)
        putInt("height", layout.height)
        put(
            "widgets",
            ListTag().apply {
                layout.tiles.forEach { tile ->
                    add(
                        CompoundTag().apply {
                            putString("kind", tile.kind.name)
                            putInt("x", tile.x)
                            putInt("y", tile.y)
                            putInt("width", tile.width)
                            putInt("height", tile.height)
                        },
                    )
                }
            },
        )
    }

    fun read(tag: CompoundTag): MonitorLayout {
        val version = tag.getInt("version")
        // A missing version reads as 0 and fails here, and require throws
        // IllegalArgumentException, which aborts the whole read.
        require(version in 1..2 && tag.get("widgets") is ListTag)
        val widgets = tag.get("widgets") as ListTag
        // An empty list skips the element type check, and a list of 37 widgets fails.
        require(widgets.size <= 36 && (widgets.isEmpty() || widgets.elementType.toInt() == 10))
        return MonitorLayout(
            tag.getInt("width"),
            tag.getInt("height"),
            widgets.map {
                val entry = it as CompoundTag
                // Version 1 : une seule taille "size" sert de largeur et de hauteur.
                val legacy = version == 1
                // valueOf throws on an unknown name, so renaming a MonitorWidget constant breaks
                // saved layouts that use the old name.
                MonitorTile(
                    MonitorWidget.valueOf(entry.getString("kind")),
                    entry.getInt("x"),
                    entry.getInt("y"),
                    entry.getInt(if (legacy) "size" else "width"),
                    entry.getInt(if (legacy) "size" else "height"),
                )
            },
        )
    }

    /**
     * writeEnum sends the constant's ordinal, so reordering MonitorWidget constants changes how
     * packets decode.
     */
    fun write(buffer: RegistryFriendlyByteBuf, layout: MonitorLayout) {
        buffer.writeVarInt(layout.width)
        buffer.writeVarInt(layout.height)
        buffer.writeVarInt(layout.tiles.size)
        layout.tiles.forEach { tile ->
            buffer.writeEnum(tile.kind)
            buffer.writeVarInt(tile.x)
            buffer.writeVarInt(tile.y)
            buffer.writeVarInt(tile.width)
            buffer.writeVarInt(tile.height)
        }
    }

    fun read(buffer: RegistryFriendlyByteBuf): MonitorLayout {
        val width = buffer.readVarInt()
        val height = buffer.readVarInt()
        val count = buffer.readVarInt()
        // The count is checked before buildList sizes its list, so a negative or oversized count
        // fails before any tile is read.
        require(count in 0..36)
        val tiles = buildList(count) {
            repeat(count) {
                add(
                    MonitorTile(
                        buffer.readEnum(MonitorWidget::class.java),
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                    ),
                )
            }
        }

        return MonitorLayout(width, height, tiles)
    }
}
