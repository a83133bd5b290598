/*
 * Horizontal alignment values that a PanelDocument stores for its content.
 */
package dev.caltalin.domain.signage

enum class PanelAlignment { LEFT, CENTER, RIGHT }
