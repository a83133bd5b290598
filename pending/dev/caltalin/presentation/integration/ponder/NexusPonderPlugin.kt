// Pending placeholder for src/main/java/dev/caltalin/presentation/integration/ponder/NexusPonderPlugin.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.integration.ponder

import net.createmod.ponder.api.registration.PonderPlugin

class NexusPonderPlugin : PonderPlugin {
    override fun getModId(): String = "nexus_storage"
}
