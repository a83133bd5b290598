/*
 * Gives the terminal list one shape for two kinds of row: a stored resource, backed by a
 * TerminalEntry, and a group of stored creatures, backed by a CreatureGroup. Each variant supplies
 * an id, a stable key, an amount and a type, and builds its own name and display row.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.infrastructure.creature.CreatureGroup
import dev.caltalin.infrastructure.creature.CreaturePreview
import dev.caltalin.infrastructure.network.CreatureSlotReadout
import dev.caltalin.infrastructure.network.TerminalRow

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

sealed interface TerminalDisplayEntry {
    val id: String
    val stableKey: String
    val amount: Long
    val type: String
    val producible: Boolean

    fun name(resources: TerminalResourceProjection): Component
    fun row(index: Int, resources: TerminalResourceProjection): TerminalRow

    /**
     * Hands naming and row building to the projection, so resource rows match the rest of the
     * resource view.
     */
    data class Resource(val entry: TerminalEntry) : TerminalDisplayEntry {
        override val id get() = entry.key.id
        /**
         * Joins the key's components with the job, so the job takes part in the key alongside
         * those components.
         */
        override val stableKey get() = entry.key.components + entry.job
        override val amount get() = entry.amount
        override val type get() = entry.key.type.value
        override val producible get() = entry.producible

        override fun name(resources: TerminalResourceProjection) = resources.name(entry.key)

        override fun row(index: Int, resources: TerminalResourceProjection) = resources.row(index, entry)
    }

    /**
     * Stands for a whole group: the id and the row preview come from the group's first member, and
     * the amount is the group's count.
     */
    data class Creature(val group: CreatureGroup) : TerminalDisplayEntry {
        override val id get() = group.first.type
        override val stableKey get() = group.key
        override val amount get() = group.count
        override val type get() = "nexus_storage:creature"
        override val producible get() = false

        /**
         * Looks the id up in the entity type registry and uses that type's description, falling
         * back to the raw id as literal text when no type is found.
         */
        override fun name(resources: TerminalResourceProjection): Component =
            BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(id)).map { it.description }.orElse(Component.literal(id))

        /**
         * Creature rows carry no item stack; the readout holds the first member's id, the name and
         * a preview built from a copy of its payload.
         */
        override fun row(index: Int, resources: TerminalResourceProjection) = TerminalRow(
            index,
            ItemStack.EMPTY,
            amount,
            creature = CreatureSlotReadout(group.first.id, name(resources), CreaturePreview.payload(group.first.copyPayload(), 8192L))
        )
    }
}
