/*
 * Checks how the icon atlas packs regions and the size rule the SVG icon loader enforces.
 */
package dev.caltalin.presentation.icon

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class IconRulesTest {
    @Test
    fun `atlas regions keep two clear pixels each side, wrap to a new shelf, and run out when the page is full`() {
        // Each region takes 2 + size + 2 pixels. A 32-pixel page fits two 10-pixel regions at x =
        // 2 and 16, and the next shelf then starts at y = 2 + 10 + 4 = 16.
        val layout = IconAtlasLayout(32)
        assertEquals(IconAtlasLayout.Region(2, 2, 10), layout.reserve(10))
        assertEquals(IconAtlasLayout.Region(16, 2, 10), layout.reserve(10))
        assertEquals(IconAtlasLayout.Region(2, 16, 12), layout.reserve(12))
        assertEquals(IconAtlasLayout.Region(18, 16, 12), layout.reserve(12))
        // A third 12-pixel region would need a shelf at y = 16 + 12 + 4 = 32, which is past the
        // page.
        assertNull(layout.reserve(12))
    }

    @Test
    fun `an icon that is not a static 22 by 22 SVG is refused, a shipped one rasterises at the size asked`() {
        assertFailsWith<IllegalArgumentException> {
            SvgIconRaster.load("<svg xmlns='http://www.w3.org/2000/svg' width='16' height='16'/>".byteInputStream())
        }
        val search = checkNotNull(javaClass.getResourceAsStream("/assets/nexus_storage/icons/search.svg")).use(SvgIconRaster::load)
        assertEquals(44, SvgIconRaster.render(search, 44).width)
    }
}
