/*
 * Splits a document into single-code-point text atoms so edits can work one unit at a time, then
 * rebuilds a rich document by merging neighbouring text atoms that share a style. Also parses
 * %token% placeholders into Data runs, restyles any run, and renders runs back to plain text.
 */
package dev.caltalin.domain.signage

/** Rich and plain text projections of panel runs. */
object PanelEditing {
    /**
     * Splitting by code point rather than by char keeps surrogate pairs whole. Non-text runs pass
     * through unchanged.
     */
    fun atoms(document: PanelDocument): List<PanelRun> = document.runs().flatMap { run -> when (run) {
        is PanelRun.Text -> run.value.codePoints().toArray().map { PanelRun.Text(String(Character.toChars(it)), run.style) }
        else -> listOf(run)
    } }

    fun document(atoms: List<PanelRun>, alignment: PanelAlignment) = PanelDocument.rich(mutableListOf<PanelRun>().apply {
        atoms.forEach { run ->
            val last = lastOrNull()
            // Text is merged only into a preceding Text run with an equal style. Item and Data
            // runs always stay separate.
            if (run is PanelRun.Text && last is PanelRun.Text && last.style == run.style) this[lastIndex] = last.copy(value = last.value + run.value)
            else add(run)
        }
    }, alignment)

    fun parse(text: String, style: PanelStyle): List<PanelRun> {
        require(PanelDocument.validText(text))
        val out = mutableListOf<PanelRun>(); var at = 0
        // Tokens that PanelDatum.parse rejects are skipped and stay inside the surrounding text.
        // For example, "a%x%b" with an unknown x yields a single Text run "a%x%b".
        Regex("%([a-z_]+)%").findAll(text).forEach { match ->
            val datum = PanelDatum.parse(match.groupValues[1]) ?: return@forEach
            if (match.range.first > at) out += PanelRun.Text(text.substring(at, match.range.first), style)
            out += PanelRun.Data(datum, style)
            at = match.range.last + 1
        }
        if (at < text.length) out += PanelRun.Text(text.substring(at), style)
        return out
    }

    fun style(run: PanelRun, value: PanelStyle): PanelRun = when (run) {
        is PanelRun.Text -> run.copy(style = value)
        is PanelRun.Item -> run.copy(style = value)
        is PanelRun.Data -> run.copy(style = value)
    }

    fun plain(run: PanelRun): String = when (run) {
        is PanelRun.Text -> run.value
        is PanelRun.Item -> "[${run.key.id}]"
        is PanelRun.Data -> "%${run.datum.token}%"
    }
}
