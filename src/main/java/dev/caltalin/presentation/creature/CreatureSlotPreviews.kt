/*
 * Keeps one client-side preview entity for each creature readout, keyed by its representative
 * UUID, and draws it as a spinning model or as a fallback glyph. update prunes previews whose
 * readout is no longer in the rows and rebuilds only those whose readout data changed. draw
 * creates one shared turntable on first use. close frees that turntable and drops every preview.
 */
package dev.caltalin.presentation.creature

import dev.caltalin.infrastructure.network.CreatureSlotReadout
import dev.caltalin.infrastructure.network.TerminalRow
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import java.util.UUID

class CreatureSlotPreviews : AutoCloseable {
	private data class Preview(val data: CreatureSlotReadout, val entity: LivingEntity?)

	private val previews = mutableMapOf<UUID, Preview>()
	private var turntable: CreatureTurntable? = null

	fun update(rows: Collection<TerminalRow>) {
		val available = rows.mapNotNull(TerminalRow::creature)
		// Pruning runs before the level check, so stale previews are dropped even when no level is
		// loaded.
		previews.keys.retainAll(available.map(CreatureSlotReadout::representative).toSet())
		val level = Minecraft.getInstance().level ?: return
		for (data in available) {
			val existing = previews[data.representative]
			// Data class equality means an unchanged readout keeps its existing entity instead of
			// deserialising it again.
			if (existing?.data == data) continue
			// A load that yields no LivingEntity is still stored with a null entity, so it is not
			// retried on every update, and draw shows the glyph for it.
			previews[data.representative] =
				Preview(data, EntityType.loadEntityRecursive(data.preview, level) { it } as? LivingEntity)
		}
	}

	fun draw(graphics: GuiGraphics, data: CreatureSlotReadout, x: Int, y: Int, size: Int) {
		val entity = previews[data.representative]?.entity
		if (entity == null) {
			NexusIcons.draw(graphics, NexusGlyph.CREATURE, x, y, size, NexusTheme.Text.secondary)
			return
		}
		// Created lazily, so a grid that only ever shows glyphs never allocates the turntable's
		// vertex buffer.
		val table = turntable ?: CreatureTurntable().also { turntable = it }
		table.draw(graphics,entity, x, y, size, size, CreatureTurntable.angle(), compact = true)
	}

	override fun close() {
		turntable?.close()
		turntable = null
		previews.clear()
	}
}
