/*
 * Scripts three guide scenes, storage, crafting and jobs, for the access and service blocks. Each
 * script first calls InfrastructureGuides.network(g) and then issues item, say and flow calls on
 * the same scene in a fixed order. Each call targets either InfrastructureGuides.terminal or
 * InfrastructureGuides.server.
 */
package dev.caltalin.presentation.integration.ponder

import net.createmod.ponder.api.PonderPalette
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/** Icon identity and click/flow choreography for the access and service blocks. */
internal object TerminalGuides {
    /**
     * Sixteen diamonds flow from terminal to server between the deposit caption and the search
     * caption.
     */
    fun storage(g: GuideScene) {
        InfrastructureGuides.network(g)
        val terminal = InfrastructureGuides.terminal
        g.item("minecraft:diamond", terminal)
        g.say("storage_deposit", terminal)
        g.flow(ItemStack(Items.DIAMOND, 16), terminal, InfrastructureGuides.server)
        g.say("storage_search", terminal)
        g.say("storage_extract", terminal)
    }

    fun crafting(g: GuideScene) {
        InfrastructureGuides.network(g)
        g.item("minecraft:crafting_table", InfrastructureGuides.server)
        g.say("craft_machine", InfrastructureGuides.server)
        g.item("minecraft:oak_log", InfrastructureGuides.terminal)
        g.say("craft_catalogue", InfrastructureGuides.terminal)
        g.item("minecraft:chest", InfrastructureGuides.terminal)
        g.say("craft_quantity", InfrastructureGuides.terminal)
        // The flow runs server to terminal here, the reverse of the storage deposit, carrying two
        // oak logs.
        g.flow(ItemStack(Items.OAK_LOG, 2), InfrastructureGuides.server, InfrastructureGuides.terminal)
        g.item("minecraft:oak_planks", InfrastructureGuides.server)
        g.say("craft_plan", InfrastructureGuides.server)
        g.item("minecraft:chest", InfrastructureGuides.terminal)
        // The closing caption is the only call in this object given a PonderPalette, here GREEN.
        g.say("result_storage", InfrastructureGuides.terminal, PonderPalette.GREEN)
    }

    fun jobs(g: GuideScene) {
        InfrastructureGuides.network(g)
        g.say("jobs_priority", InfrastructureGuides.terminal)
        g.say("jobs_pipeline", InfrastructureGuides.server)
        g.say("jobs_wait", InfrastructureGuides.terminal)
        g.say("jobs_cancel", InfrastructureGuides.terminal)
    }
}
