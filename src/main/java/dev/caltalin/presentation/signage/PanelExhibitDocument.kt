/*
 * Builds a rich panel document that appends one exhibit section to an existing panel document for
 * each requested block or guide id. resolve copies the original runs, drops any exhibit that a
 * listed block already pulls in as its guide, and then appends a styled title, the main paragraph
 * and extra paragraphs, sections or item pictures chosen by the id's path. The private helpers all
 * append to the same mutable run list, so the order of their calls is the order the reader sees.
 * Every text comes from a translation key in the demo.nexus_storage or block.nexus_storage
 * namespace.
 */
package dev.caltalin.presentation.signage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.domain.signage.PanelRun
import dev.caltalin.domain.signage.PanelStyle
import dev.caltalin.infrastructure.demo.DemoExhibitGuides
import net.minecraft.network.chat.Component

@Suppress("MagicNumber")
object PanelExhibitDocument {
    /**
     * An empty exhibit list returns the original document itself, not a rebuilt copy. Otherwise
     * the result is always rebuilt through PanelDocument.rich, even if every exhibit is filtered
     * out.
     */
    fun resolve(original: PanelDocument, exhibits: List<String>): PanelDocument {
        if (exhibits.isEmpty()) return original

        val runs = original.runs().toMutableList()
        // Only non-guide entries are looked up, so a guide listed on its own stays unless a listed
        // block maps to it.
        val attachedGuides = exhibits
            .filterNot { it.endsWith("_guide") }
            .mapNotNull { DemoExhibitGuides.forBlock(it) }
            .toSet()
        // distinct keeps the first occurrence of a repeated id, so each exhibit gets one section
        // in list order.
        exhibits.distinct().filterNot(attachedGuides::contains).forEach { block ->
            if (runs.isNotEmpty()) runs += PanelRun.Text("\n\n")
            // An id without a colon has no namespace to strip and is used whole as the path, so
            // "cable" and "nexus_storage:cable" both give the path "cable".
            val path = block.substringAfter(':')
            // Guide entries have no item of their own, so they get a title only, with no 32-pixel
            // icon and spacer.
            if (!path.endsWith("_guide")) {
                runs += item(block, 32)
                runs += PanelRun.Text("  ")
            }
            // For example, "nexus_storage:cable" is titled from block.nexus_storage.cable, while
            // "solar_guide" is titled from demo.nexus_storage.solar_guide.title.
            runs += PanelRun.Text(
                Component.translatable(
                    if (path.endsWith("_guide")) "demo.nexus_storage.$path.title" else "block.nexus_storage.$path",
                ).string,
                PanelStyle(color = 0x8BCED1, size = 15, bold = true),
            )
            // Every section gets a body paragraph from demo.nexus_storage.<path>, so each exhibit
            // path needs that translation key.
            resolveParagraph(runs, path)
            // Paths not listed here get only their title and main paragraph.
            when (path) {
                "cable" -> {
                    resolveParagraph(runs, "wireless_guide")
                    resolveIllustrations(runs, "cable", "wireless_local")
                }
                "external_interface" -> {
                    resolveParagraph(runs, "physical_guide")
                    resolveIllustrations(runs, "minecraft:furnace")
                }
                "external_storage", "importer", "exporter" -> resolveParagraph(runs, "ports_guide")
                "creature_capture", "creature_release" -> resolveParagraph(runs, "creatures_guide")
                "fabricator", "wafer_processor", "lithography_unit", "assembler" ->
                    resolveParagraph(runs, "production_guide")
                "controller" -> {
                    resolveSection(runs, "power_guide")
                    resolveSection(runs, "controller_connections")
                    resolveSection(runs, "controller_access")
                }
                "solar_generator", "solar_array_industrial", "solar_array_advanced", "solar_array_expanded",
                "solar_array_orbital", "solar_array_lunar", "solar_array_astral",
                -> resolveParagraph(runs, "solar_guide")
                "terminal" -> resolveParagraph(runs, "terminal_guide")
                "monitor_panel" -> {
                    resolveParagraph(runs, "monitor_widgets")
                }
                "server" -> {
                    resolveIllustrations(
                        runs,
                        "motherboard",
                        "processor",
                        "memory",
                        "power_supply",
                    )
                    resolveSection(runs, "server_machines")
                }
            }
        }
        return PanelDocument.rich(runs)
    }

    private fun item(id: String, size: Int) = PanelRun.Item(
        ResourceKey(ResourceTypeId.ITEM, id),
        style = PanelStyle(size = size),
    )

    private fun resolveParagraph(runs: MutableList<PanelRun>, key: String) {
        runs += PanelRun.Text("\n\n${Component.translatable("demo.nexus_storage.$key").string}")
    }

    private fun resolveSection(runs: MutableList<PanelRun>, key: String) {
        runs += PanelRun.Text(
            "\n\n${Component.translatable("demo.nexus_storage.$key.title").string}",
            PanelStyle(color = 0x8BCED1, bold = true),
        )
        runs += PanelRun.Text("\n${Component.translatable("demo.nexus_storage.$key").string}")
    }

    /**
     * Ids without a colon are put in the nexus_storage namespace, so "cable" becomes
     * nexus_storage:cable while "minecraft:furnace" stays as given. The 24-pixel items follow a
     * blank line and are separated by three spaces, with no spacer before the first.
     */
    private fun resolveIllustrations(runs: MutableList<PanelRun>, vararg ids: String) {
        runs += PanelRun.Text("\n\n")
        ids.forEachIndexed { index, id ->
            if (index > 0) runs += PanelRun.Text("   ")
            runs += PanelRun.Item(
                ResourceKey(
                    ResourceTypeId.ITEM,
                    if (":" in id) id else "nexus_storage:$id",
                ),
                style = PanelStyle(size = 24),
            )
        }
    }
}
