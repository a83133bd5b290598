package dev.caltalin.infrastructure.demo

/**
 * Which in-game guide book (if any) covers a given block — placed on its exhibit as a
 * "for instructions" pointer.
 */
object DemoExhibitGuides {
    // Every listed block routes to one of the existing guide books by theme. An exhibit with no
    // entry simply shows its item id and no guide line.
    fun forBlock(id: String): String? = when (id.substringAfter(':')) {
        "fabricator", "wafer_processor", "lithography_unit", "assembler" -> "production"
        "controller" -> "power"
        "terminal" -> "terminal"
        "server" -> "hardware"
        "external_interface" -> "physical"
        "exporter", "importer", "external_storage" -> "ports"
        "information_panel", "monitor_panel", "cable" -> "wireless"
        "solar_generator", "solar_array_industrial", "solar_array_lunar", "solar_array_orbital",
        "solar_array_astral", "solar_array_expanded", "solar_array_advanced" -> "solar"
        "creature_capture", "creature_release" -> "creatures"
        "fluid_tank", "gas_tank" -> "tanks"
        else -> null
    }?.let { "nexus_storage:${it}_guide" }
}
