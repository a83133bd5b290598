package dev.caltalin.api.platform

import com.mojang.brigadier.exceptions.CommandSyntaxException
import net.minecraft.nbt.TagParser

/** Decides whether a component string is the one canonical SNBT form that live stacks produce. */
object CanonicalComponents {
    private const val MAX_LENGTH = 8192

    /** True for no components, or for a bounded SNBT compound that reads back to exactly the same text. */
    fun transferable(components: String): Boolean {
        if (components.isEmpty()) return true
        if (components.length > MAX_LENGTH) return false
        val parsed = try { TagParser.parseTag(components) } catch (_: CommandSyntaxException) { return false }
        // An empty patch is written as "", so "{}" is not canonical.
        return !parsed.isEmpty && parsed.toString() == components
    }
}
