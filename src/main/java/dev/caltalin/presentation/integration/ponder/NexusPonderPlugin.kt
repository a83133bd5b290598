/*
 * Feeds the guide catalog to Ponder. Each NexusGuides entry becomes one storyboard on the
 * "guides/plate" schematic, attached to all its items and tagged with its category. Tag
 * registration builds four category tags, each with an icon, and adds every item of that
 * category's guides. Shared text is taken from GuideLanguage.defaults. All bare resource paths go
 * through id and land in the nexus_storage namespace.
 */
package dev.caltalin.presentation.integration.ponder

import net.createmod.ponder.api.registration.PonderPlugin
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper
import net.createmod.ponder.api.registration.SharedTextRegistrationHelper
import net.createmod.ponder.api.scene.PonderStoryBoard
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation

/** Registers the complete guide catalog and its focused topic tags. */
class NexusPonderPlugin : PonderPlugin {
    override fun getModId(): String = "nexus_storage"

    override fun registerScenes(helper: PonderSceneRegistrationHelper<ResourceLocation>) {
        NexusGuides.entries.forEach { guide ->
            helper.forComponents(guide.items.map(::id)).addStoryBoard(
                "guides/plate",
                PonderStoryBoard { scene, util ->
                    val guideScene = GuideScene(scene, util, guide.id)
                    // finish runs only after the guide has scripted the whole scene, so the
                    // wrapper closes out a fully built GuideScene.
                    guide.play(guideScene)
                    guideScene.finish()
                },
                id("guide_${guide.category}"),
            )
        }
    }

    override fun registerTags(helper: PonderTagRegistrationHelper<ResourceLocation>) {
        // Only these four categories get a tag; a guide in any other category is still pointed at
        // "guide_<category>" by registerScenes, but no tag of that name is made here.
        val icons = mapOf(
            "basics" to "controller",
            "hardware" to "server",
            "industry" to "fabricator",
            "advanced" to "monitor_panel",
        )
        icons.forEach { (category, icon) ->
            helper.registerTag("guide_$category")
                .title(GuideLanguage.english("nexus_storage.ponder.tag.guide_$category"))
                .description(GuideLanguage.english("nexus_storage.ponder.tag.guide_$category.description"))
                .item(BuiltInRegistries.ITEM.get(id(icon)))
                .addToIndex()
                .register()
            // distinct means an item shown by several guides of one category is tagged only once
            // for that category.
            NexusGuides.entries.filter { it.category == category }
                .flatMap { it.items }
                .distinct()
                .forEach { helper.addTagToComponent(id(it), id("guide_$category")) }
        }
    }

    override fun registerSharedText(helper: SharedTextRegistrationHelper) {
        val prefix = "nexus_storage.ponder.shared."
        // Only keys under the prefix are registered, with the prefix removed, so
        // "nexus_storage.ponder.shared.x" becomes shared text "x".
        GuideLanguage.defaults.forEach { (key, text) ->
            if (key.startsWith(prefix)) helper.registerSharedText(key.removePrefix(prefix), text)
        }
    }

    /**
     * Paths without a namespace get one, so "server" becomes nexus_storage:server while
     * "minecraft:chest" stays as given.
     */
    private fun id(path: String): ResourceLocation =
        ResourceLocation.parse(if (":" in path) path else "nexus_storage:$path")
}
