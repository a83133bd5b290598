package dev.caltalin.application.query

/**
 * Term matcher for resource collections. Name, mod name and tags are read only when a term needs them.
 */
class ResourceSearch(query: String) {
    private val terms = query.lowercase().trim().split(Regex("\\s+")).filter { it.isNotEmpty() }

    fun matches(
        id: String,
        name: () -> String,
        modName: () -> String = { "" },
        tags: () -> Sequence<String> = { emptySequence() },
    ): Boolean = terms.all { term ->
        when (term.first()) {
            '#' -> term.drop(1).let { tag -> tag.isEmpty() || tags().any { it.lowercase().contains(tag) } }
            '@' -> term.drop(1).let { mod -> id.substringBefore(':').lowercase().contains(mod) || modName().lowercase().contains(mod) }
            else -> id.lowercase().contains(term) || name().lowercase().contains(term)
        }
    }
}
