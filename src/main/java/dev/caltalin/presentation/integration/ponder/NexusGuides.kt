/*
 * Builds, on first access, the ordered list of guide scenes that the documentation plays. Each
 * entry pairs a topic id, a category string, the item ids the scene features and the function that
 * plays it. Many entries are generated from registries rather than written out: hardware kinds and
 * definitions, industry machines with their manufacturing modules, solar tiers and wireless
 * ranges. So entries added to those registries change the guide list with no edit here. Every
 * entry goes through the private guide extension, which only appends to the list that buildList is
 * filling.
 */
package dev.caltalin.presentation.integration.ponder

import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.integration.nexus.NexusHardware
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.integration.nexus.NexusManufacturingModules

/**
 * All guide scenes, grouped by their place in the documentation rather than by object, since the
 * system is built of mixed blocks (cable + terminal, controller + cluster…).
 */
internal object NexusGuides {

    /**
     * The lazy delegate reads NexusHardware, NexusIndustry and the other registries only when
     * entries is first read, and builds the list once. The order of the calls below is the order
     * of the resulting entries.
     */
    val entries: List<NexusGuide> by lazy {
        buildList {
            // infrastructure
            guide("minimum", "basics", listOf("controller", "server", "terminal", "cable"), InfrastructureGuides::minimum)
            guide("power", "basics", listOf("controller", "power_supply", "creative_energy_source"), InfrastructureGuides::power)
            guide("identity", "basics", listOf("controller", "cable"), InfrastructureGuides::identity)
            guide("connections", "basics", listOf("cable", "terminal", "external_interface"), InfrastructureGuides::connections)

            // server hardware — one guide per kind, each listing the server alongside its hardware.
            HardwareKind.entries.filterNot { it == HardwareKind.EXPANSION }.forEach { kind ->
                val ids = NexusHardware.definitions.filterValues { it.kind == kind }.keys.toList()
                // Each kind other than EXPANSION gets its own guide, with items listing "server"
                // followed by the keys of the definitions of that kind. For example, DRIVE yields
                // "guide_hardware_drive". A kind with no definitions still gets a guide whose only
                // item is "server".
                guide("hardware_${kind.name.lowercase()}", "hardware", listOf("server") + ids) {
                    ServerGuides.hardware(it, kind, ids)
                }
            }
            // Links are shown in the Expansion guide.
            val links = NexusHardware.definitions.keys.filter { it.startsWith("link_") }
            // EXPANSION is built separately. Its items are the definitions whose key starts with
            // "link_", whatever their kind, rather than the definitions of kind EXPANSION.
            guide("hardware_expansion", "hardware", listOf("server") + links) {
                ServerGuides.hardware(it, HardwareKind.EXPANSION, links)
            }
            // Drive transport lists every drive.
            guide("drive_transport", "hardware", NexusHardware.definitions.filterValues { it.kind == HardwareKind.DRIVE }.keys.toList(), ServerGuides::drives)

            // resource control
            guide("storage", "basics", listOf("terminal", "portable_terminal"), TerminalGuides::storage)
            guide("crafting", "basics", listOf("terminal", "server", "minecraft:crafting_table"), TerminalGuides::crafting)
            guide("jobs", "advanced", listOf("terminal", "monitor_panel"), TerminalGuides::jobs)
            guide("external_storage", "basics", listOf("external_storage", "minecraft:chest"), InfrastructureGuides::externalStorage)
            guide("importer", "basics", listOf("importer"), ResourceGuides::importer)
            guide("exporter", "basics", listOf("exporter"), ResourceGuides::exporter)
            guide("port_control", "advanced", listOf("importer", "exporter", "external_storage"), ResourceGuides::control)
            // One item per solar tier id, in the enum's declaration order.
            guide("solar", "basics", SolarTier.entries.map { it.id }, ResourceGuides::solar)
            guide("creature_capture", "advanced", listOf("creature_capture", "creature_release", "terminal"), CreatureGuides::capture)
            guide("creature_tablet", "advanced", listOf("creature_tablet", "terminal"), CreatureGuides::tablet)

            // interfaces and stations
            guide("external_furnace", "industry", listOf("external_interface", "minecraft:furnace"), InfrastructureGuides::furnace)
            guide("installed_furnace", "industry", listOf("external_interface", "minecraft:furnace", "server", "terminal"), InfrastructureGuides::installedFurnace)
            NexusIndustry.machines.forEach { station ->
                val upgrades = NexusManufacturingModules.definitions.filter { it.machine == station.id }.map { it.id }
                // The station id serves both as the topic and as the first item. The ids of the
                // manufacturing modules whose machine matches the station follow it. Nothing here
                // rejects a station id that repeats another topic, so both entries would be kept.
                guide(station.id, "industry", listOf(station.id) + upgrades) { scene ->
                    IndustryGuides.machine(scene, station.id)
                }
            }
            // Items list all module ids first, then all machine ids, in registry order.
            guide("modules", "industry", NexusManufacturingModules.definitions.map { it.id } + NexusIndustry.machines.map { it.id }, IndustryGuides::modules)
            // Items are the industry components followed by every machine id.
            guide("industry_chain", "industry", NexusIndustry.components + NexusIndustry.machines.map { it.id }, IndustryGuides::chain)

            // networks
            guide("cluster", "advanced", listOf("server", "controller"), NetworkGuides::cluster)
            // Each wireless range contributes "wireless_" plus its lowercased enum name, and
            // "server" comes last.
            guide("wireless", "advanced", WirelessRange.entries.map { "wireless_${it.name.lowercase()}" } + listOf("server"), NetworkGuides::wireless)
            guide("portable", "advanced", listOf("portable_terminal"), NetworkGuides::portable)
            guide("monitor", "advanced", listOf("monitor_panel"), NetworkGuides::monitor)
            guide("monitor_edit", "advanced", listOf("monitor_panel"), NetworkGuides::monitorEdit)
            guide("recovery", "advanced", listOf("controller", "server", "external_interface"), NetworkGuides::recovery)

            // progression
            guide(
                "materials",
                "industry",
                listOf(
                    "stone_fluorite_ore",
                    "fluorite_ore",
                    "scheelite_ore",
                    "tantalite_ore",
                    "purified_silicon",
                    "insulating_resin",
                    "calibrated_optic",
                    "tungsten_contact",
                    "dense_capacitor",
                ),
                ProgressionGuides::materials,
            )
            guide("supply_children", "industry", listOf("external_interface", "minecraft:furnace", "server"), ProgressionGuides::supplies)
            guide("access", "advanced", listOf("controller", "portable_terminal", "creature_tablet"), ProgressionGuides::access)
        }
    }

    private fun MutableList<NexusGuide>.guide(
        topic: String,
        category: String,
        items: List<String>,
        play: (GuideScene) -> Unit,
    ) {
        // The topic gets the "guide_" prefix, so "minimum" becomes "guide_minimum". The category,
        // items and play function are stored as given.
        add(NexusGuide("guide_$topic", category, items, play))
    }
}
