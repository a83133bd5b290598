/*
 * Holds one sign's content as eight plain lines with a colour, or as rich runs with an alignment.
 * The init block checks every size, character and byte limit, so any instance that exists already
 * meets them.
 */
package dev.caltalin.domain.signage

/**
 * Minecraft-independent representation of one visually merged sign.
 *
 * Rich [content] takes precedence; when it is empty, [runs] builds a single text run from [lines].
 */
data class PanelDocument(
    val lines: List<String> = List(LINE_COUNT) { "" },
    val color: Int = 0xE8ECEE,
    val content: List<PanelRun> = emptyList(),
    val alignment: PanelAlignment = PanelAlignment.LEFT,
) {
    init {
        require(lines.size == LINE_COUNT && lines.all(::validLine))
        // The colour must fit in 24 bits, so 0xFFFFFF is the largest accepted value.
        require(color in 0 until 0x1_00_00_00)
        require(content.size <= MAX_RUNS && content.sumOf { it.length } <= MAX_CHARACTERS)
        // Only non-text runs count toward MAX_COMPONENTS.
        require(content.count { it !is PanelRun.Text } <= MAX_COMPONENTS)
        require(content.sumOf { it.byteBudget } <= MAX_CONTENT_BYTES)
    }

    /** The rich content, or a single text run built from the lines when there is none. */
    fun runs(): List<PanelRun> = content.ifEmpty { lines.joinToString("\n").trimEnd('\n').takeIf(String::isNotEmpty)
        ?.let { listOf(PanelRun.Text(it, PanelStyle(color))) } ?: emptyList() }

    companion object {
        const val LINE_COUNT = 8
        const val MAX_LINE_LENGTH = 64
        const val MAX_CHARACTERS = 6000
        const val MAX_COMPONENTS = 64
        const val MAX_RUNS = 1024
        const val MAX_CONTENT_BYTES = 28_000

        /**
         * toList copies the list, so later changes to the caller's list do not reach the document.
         */
        fun rich(
            content: List<PanelRun>,
            alignment: PanelAlignment = PanelAlignment.LEFT,
        ): PanelDocument = PanelDocument(content = content.toList(), alignment = alignment)

        /**
         * The length limit applies to the whole text, and each newline-separated part is then
         * checked alone, so newlines pass here even though validLine rejects them as control
         * characters.
         */
        fun validText(text: String): Boolean = text.length <= MAX_CHARACTERS &&
            text.split('\n').all { it.all(::isValidChar) && it.hasValidSurrogates() }

        fun validLine(line: String): Boolean = line.length <= MAX_LINE_LENGTH &&
            line.all(::isValidChar) && line.hasValidSurrogates()
        /**
         * Rejects control characters, the section sign, and the bidirectional embedding, override
         * and isolate characters.
         */
        private fun isValidChar(character: Char): Boolean = !character.isISOControl() && character != '§' &&
            character !in '\u202A'..'\u202E' && character !in '\u2066'..'\u2069'

        private fun String.hasValidSurrogates(): Boolean {
            var index = 0
            while (index < length) {
                val high = this[index++]
                if (high.isHighSurrogate()) {
                    if (index == length || !this[index++].isLowSurrogate()) return false
                } else if (high.isLowSurrogate()) {
                    return false
                }
            }
            return true
        }
    }
}
