/*
 * Holds a guide's id, category, item keys and its scene script.
 */
package dev.caltalin.presentation.integration.ponder

internal data class NexusGuide(val id: String, val category: String, val items: List<String>, val play: (GuideScene) -> Unit)
