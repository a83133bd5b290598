/*
 * Runs a host with screens twice on the same world directory. The first run changes two settings,
 * reloads resources and logs out, checking the printed icon counts and that the texture count
 * falls to 0. The second, freshly started host must show the changed settings.
 */
package dev.caltalin.host

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class ClientHooksJobTest {
    @Test
    fun `settings are kept in the client config for the next start, icons and fonts reload, the icon atlas is released at logout`(@TempDir world: Path) {
        val first = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(first, true), screens = true)
        // Opens Settings, changes the control-sounds and font rows, and prints the screen before
        // and after a resource reload.
        listOf("press Settings", "tick 2", "press Control_sounds", "press Font", "key left", "screen", "resources", "screen").forEach(host::run)
        host.stop()
        val text = first.toString()
        assertTrue("[resources reloaded] icons {documents=106, pages=0, sprites=0" in text, text)
        assertTrue("[logged out] textures 1 -> 0" in text, text)
        val second = ByteArrayOutputStream()
        // A new host on the same directory reads the client config that the first run left.
        val again = NexusHost.start(world, PrintStream(second, true), screens = true)
        listOf("use 2 4 4", "press Settings", "tick 2", "screen").forEach(again::run)
        again.stop()
        // Only the output after the last screen dump is checked, so the settings seen are those of
        // the second run.
        val settings = second.toString().substringAfterLast("> screen")
        assertTrue("NexusSettingRow \"Control sounds: Disabled\"" in settings && "NexusSettingRow \"Font: Minecraft\"" in settings, settings)
    }
}
