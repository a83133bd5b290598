/*
 * Holds terminal settings as NeoForge config values on one shared builder and then builds the spec
 * from them. Each setter writes its value and saves the spec at once. Creature grouping is derived
 * from a mode plus one switch per criterion. Search text is stored per terminal mode only while
 * remembering search is on.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.domain.creature.CreatureCriterion
import dev.caltalin.domain.creature.CreatureGrouping
import dev.caltalin.domain.creature.CreatureGroupingMode
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.icon.IconStyle
import dev.caltalin.presentation.theme.NexusFonts
import net.neoforged.neoforge.common.ModConfigSpec

object TerminalPreferences {
    private val builder = ModConfigSpec.Builder()

    val animations: ModConfigSpec.BooleanValue =
        builder.define("terminalAnimations", true)
    val controlSounds = builder.define("terminalControlSounds", true)
    val font = builder.defineEnum("terminalFont", NexusFonts.Choice.NEXUS)
    val icons = builder.defineEnum("terminalIcons", IconStyle.SVG)
    val rememberSearch = builder.define("terminalRememberSearch", true)
    val syncJei = builder.define("terminalSyncJei", false)
    val craftBuckets = builder.define("terminalCraftBuckets", false)
    val craftTanks = builder.define("terminalCraftChemicalTanks", false)

    val creatureMode = builder.defineEnum("creatureGrouping.mode", CreatureGroupingMode.SIMILAR)
    /**
     * The key is built by lowercasing the name and uppercasing its first letter, so a constant
     * named ABC gives creatureGrouping.separateAbc.
     */
    val creatureCriteria = CreatureCriterion.entries.associateWith { criterion ->
        builder.define(
            "creatureGrouping.separate" + criterion.name.lowercase().replaceFirstChar(Char::uppercase),
            criterion.defaultEnabled
        )
    }

    /**
     * Only these four modes get a stored query, so for any other mode search returns "" and
     * remember returns without saving. The validator rejects non-strings and text longer than 128
     * characters.
     */
    private val queries = listOf(TerminalMode.STORAGE, TerminalMode.CRAFTING, TerminalMode.MACHINES, TerminalMode.JOBS).associateWith { mode ->
        builder.define(
            "terminalSearch." + mode.name.lowercase(),
            "") { it is String && it.length <= 128 }
    }
    /**
     * This must come after every define call, because the spec is built from what the builder
     * holds at this point.
     */
    val spec = builder.build()

    fun toggle(value: ModConfigSpec.BooleanValue) {
        value.set(!value.get())
        spec.save()
    }

    fun selectFont(choice: NexusFonts.Choice) {
        font.set(choice)
        spec.save()
    }

    fun selectIcons(choice: IconStyle) {
        icons.set(choice)
        spec.save()
    }

    fun selectCreatureMode(mode: CreatureGroupingMode) {
        creatureMode.set(mode)
        spec.save()
    }

    fun creatureGrouping(): CreatureGrouping {
        if (creatureMode.get() == CreatureGroupingMode.SIMILAR) {
            // Each enabled criterion contributes its bit to the grouping mask
            val preference = creatureCriteria.entries.sumOf { entry ->
                if (entry.value.get()) entry.key.bit else 0
            }
            // For example, enabled criteria with bits 1 and 4 sum to 5.
            return CreatureGrouping(criteria = preference)
        }
        // Other modes put the ordinal above the low 8 bits, so ordinal 2 gives 512. checkNotNull
        // throws if decode returns null.
        return checkNotNull(CreatureGrouping.decode(creatureMode.get().ordinal shl 8))
    }

    /**
     * Pairs a string key with each of the six boolean values, which toggle can flip.
     */
    val switches = listOf(
        "animations" to animations,
        "control_sounds" to controlSounds,
        "remember_search" to rememberSearch,
        "sync_jei" to syncJei,
        "craft_buckets" to craftBuckets,
        "craft_tanks" to craftTanks
    )

    fun search(mode: TerminalMode): String =
        if (rememberSearch.get()) queries[mode]?.get().orEmpty() else ""

    fun remember(mode: TerminalMode, query: String) {
        val value = queries[mode] ?: return
        // Cuts the text to the validator's 128-character limit. When remembering is off, the
        // stored text is cleared.
        val next = if (rememberSearch.get()) query.take(128) else ""
        // Skips the save when the value is unchanged.
        if (value.get() != next) {
            value.set(next)
            spec.save()
        }
    }
}
