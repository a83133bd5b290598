package dev.caltalin.presentation.icon

/** Render-method switch between crisp vectors and authored pixel-art. */
enum class IconStyle { SVG, PIXEL }
