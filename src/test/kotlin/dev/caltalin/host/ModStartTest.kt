/*
 * Starts a host and checks that the mod's registration took effect. Reflection collects every
 * DeferredHolder from the registry objects. Each holder is matched to the single built-in registry
 * that maps its value back to its id, and each of those registries must list no other
 * nexus_storage entries. The test then checks the industrial recipe type and its recipes, the
 * creative tab's contents, capabilities on two placed blocks, a payload in each direction, the
 * server config and a hardware entry in the extension registry.
 */
package dev.caltalin.host

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.network.ControllerNamePayload
import dev.caltalin.infrastructure.network.NetworkNotice
import dev.caltalin.infrastructure.network.NetworkNoticePayload
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusCreativeTabs
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.registry.NexusMaterials
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.registry.NexusRecipes
import dev.caltalin.integration.nexus.NexusHardwareCatalogue
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.CreativeModeTab
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.network.PacketDistributor
import net.neoforged.neoforge.registries.DeferredHolder
import org.junit.jupiter.api.io.TempDir

class ModStartTest {
    @Test
    fun `the mod starts with its content, payloads, capabilities, config and extensions`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))

        // Every holder the registry objects declare is bound to the entry registered under its id, and each
        // registry holds no other nexus_storage entries.
        val holders = listOf(NexusBlocks, NexusItems, NexusMaterials, NexusBlockEntities, NexusMenus, NexusRecipes,
            NexusAttachments, NexusCreativeTabs).flatMap(::holders)
        // single fails if no registry, or more than one, gives the holder's value back under the
        // holder's id, so each holder is tied to exactly one registry.
        val byRegistry = holders.groupBy { holder ->
            BuiltInRegistries.REGISTRY.single { @Suppress("UNCHECKED_CAST") (it as Registry<Any>).getKey(holder.get()) == holder.id }
        }
        // The registries reached must be exactly these eight, so a holder registered anywhere else
        // makes the set differ.
        assertEquals(
            setOf("block", "item", "block_entity_type", "menu", "recipe_type", "recipe_serializer", "attachment_types", "creative_mode_tab"),
            byRegistry.keys.map { it.key().location().path }.toSet(),
        )
        byRegistry.forEach { (registry, entries) ->
            val registered = registry.holders().map { it.key().location() }.filter { it.namespace == "nexus_storage" }.toList()
            // Sets are compared both ways, so an undeclared nexus_storage entry fails the same as
            // a holder that was never registered.
            assertEquals(entries.map { it.id }.toSet(), registered.toSet(), "${registry.key()}")
        }
        // The recipe type's toString is its id.
        assertEquals("nexus_storage:industrial", BuiltInRegistries.RECIPE_TYPE.get(ResourceLocation.parse("nexus_storage:industrial")).toString())
        assertTrue(host.server.recipeManager.recipes.any { it.value().type === NexusRecipes.industrialType.get() })

        // The creative tab lists the catalogue hardware and the network blocks.
        val tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("nexus_storage:main"))
        // buildContents fills the tab's display items from the server's registries with the
        // operator flag false.
        tab.buildContents(CreativeModeTab.ItemDisplayParameters(false, host.server.registryAccess()))
        val listed = tab.displayItems.map { it.item }.toSet()
        val catalogue = NexusHardwareCatalogue.definitions.keys.map { NexusItems.hardware.getValue(it).get() }
        // Every catalogue hardware item, plus the controller, the terminal and the server, must be
        // listed; other listed items are allowed.
        assertTrue(listed.containsAll(catalogue + NexusItems.controller.get() + NexusItems.terminal.get() + NexusItems.server.get()))

        // Capabilities answer on placed blocks, payloads cross both ways, config and extensions are loaded.
        listOf("mode creative", "give nexus_storage:creative_energy_source", "place 0 4 3",
            "give nexus_storage:fluid_tank", "select 1", "place 1 4 3").forEach(host::run)
        // Passing null as the side asks for the capability without naming a face.
        assertNotNull(host.level.getCapability(Capabilities.EnergyStorage.BLOCK, BlockPos(0, 4, 3), null))
        assertNotNull(host.level.getCapability(Capabilities.FluidHandler.BLOCK, BlockPos(1, 4, 3), null))
        // A name payload for a controller with no panel open goes to the server; only that it is
        // handled without an error line is checked, at the end.
        PacketDistributor.sendToServer(ControllerNamePayload(0, UUID(0, 0), "ignored without a panel"))
        PacketDistributor.sendToPlayer(host.player, NetworkNoticePayload(NetworkNotice.MERGE_REFUSED))
        // The notice sent to the client shows as exactly one toast.
        assertEquals(1, Minecraft.getInstance().toasts.toasts.size)
        assertTrue(NexusServerConfig.energyTransfer.get() > 0)
        assertNotNull(NexusExtensions.registry.hardware(ResourceKey(ResourceTypeId.ITEM, "nexus_storage:motherboard")))

        host.stop()
        // Any error line printed during the whole run, payload handling included, fails the test.
        assertFalse("error" in output.toString(), output.toString())
    }

    /**
     * Reads every declared field of the object reflectively, including private ones, and keeps
     * holders stored either directly or as values of a map.
     */
    private fun holders(owner: Any): List<DeferredHolder<*, *>> = owner.javaClass.declaredFields.flatMap { field ->
        field.isAccessible = true
        when (val value = field.get(owner)) {
            is DeferredHolder<*, *> -> listOf(value)
            is Map<*, *> -> value.values.filterIsInstance<DeferredHolder<*, *>>()
            else -> emptyList()
        }
    }
}
