// Pending placeholder for src/main/java/dev/caltalin/presentation/solar/SolarClient.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.solar

import net.neoforged.bus.api.IEventBus

class SolarClient(modBus: IEventBus)
