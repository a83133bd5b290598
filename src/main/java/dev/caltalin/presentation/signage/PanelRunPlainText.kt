/*
 * Wraps a PanelEditing as a plain function from PanelRun to String, so callers needing a function
 * type can use it; each call hands the run straight to editing.plain.
 */
package dev.caltalin.presentation.signage

import dev.caltalin.domain.signage.PanelEditing
import dev.caltalin.domain.signage.PanelRun

internal class PanelRunPlainText(
    private val editing: PanelEditing,
) : (PanelRun) -> String {
    override operator fun invoke(run: PanelRun) = editing.plain(run)
}
