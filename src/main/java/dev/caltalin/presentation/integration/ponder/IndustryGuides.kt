/*
 * Builds the Ponder guide scenes for the industrial machines: one scene per machine, one for the
 * manufacturing modules and one for the full production chain. Each method drives a GuideScene
 * step by step, placing blocks, showing items, moving stacks between positions and showing text
 * keyed by the string passed to say. The machine scene reads recipes from the client level at the
 * moment it runs, so what it shows depends on the loaded recipes.
 */
package dev.caltalin.presentation.integration.ponder

import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.network.NexusConnections
import dev.caltalin.infrastructure.recipe.IndustrialRecipe
import dev.caltalin.infrastructure.registry.NexusRecipes
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.integration.nexus.NexusManufacturingModules
import net.createmod.ponder.api.PonderPalette
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.item.ItemStack

internal object IndustryGuides {
    fun machine(
        g: GuideScene,
        id: String,
    ) {
        g.scene.scaleSceneView(1.15f)
        // The position returned here anchors every later step of the scene: text, the socket
        // lookup and the flow targets.
        val origin = g.block(id, 3, 1, 3)
        g.say("machine_$id", origin)
        val block = BuiltInRegistries.BLOCK.get(GuideScene.location(id)) as IndustrialMachineBlock
        // Part index of the casing that holds the port, for example width 3 and depth 2 give 3 * 1
        // = 3.
        val casing = block.machine.width * (block.machine.depth - 1)
        val state =
            block
                .defaultBlockState()
                .setValue(IndustrialMachineBlock.PART, casing)
        // A state without a port throws here and stops the scene instead of drawing a cable in no
        // direction.
        val direction = NexusConnections.port(state) ?: error("Required value was null.")
        // The cell list is indexed by part value, so the same casing index picks that casing's
        // position.
        val socket = block.cells(origin, state)[casing]
        // The cable goes one block out from the socket in the port's direction, at the socket's
        // height.
        g.cable(socket.relative(direction).x, socket.y, socket.relative(direction).z)
        // The camera turns only while the socket text is shown, then turns back so the later steps
        // keep the starting view.
        g.scene.rotateCameraY(135f)
        g.say("machine_socket", socket)
        g.scene.rotateCameraY(-135f)
        // Prefer module-free recipes with the lowest compute, then the lowest recipe id.
        val recipe =
            Minecraft
                .getInstance()
                .level
                ?.recipeManager
                ?.getAllRecipesFor(NexusRecipes.industrialType.get())
                ?.filter { (it.value as IndustrialRecipe).machine == id }
                ?.sortedWith(
                    compareBy(
                        { (it.value as IndustrialRecipe).module.isNotEmpty() },
                        { (it.value as IndustrialRecipe).minimumCompute },
                        { it.id.toString() },
                    ),
                )?.firstOrNull()
                ?.value as IndustrialRecipe?
        if (recipe == null) {
            // Without a client level or a recipe for this machine the scene ends after this text
            // and shows no flows.
            g.say("recipe_datapack", origin)
            return
        }
        for (input in recipe.inputs) {
            // Inputs whose ingredient lists no items are skipped; otherwise the first listed item
            // is shown with the input's count.
            val stack = input.ingredient().items.firstOrNull()?.copyWithCount(input.count()) ?: continue
            g.flow(stack, BlockPos(1, 1, 3), origin)
        }
        // Active is switched on only between the inputs arriving and the outputs leaving.
        g.active(origin, true)
        g.say("machine_processing", origin, PonderPalette.INPUT)
        for (result in recipe.outputs()) g.flow(result, origin, BlockPos(7, 1, 3))
        g.active(origin, false)
        g.say("machine_recipe_view", origin, PonderPalette.OUTPUT)
    }

    fun modules(g: GuideScene) {
        val positions = listOf(BlockPos(1, 1, 1), BlockPos(5, 1, 1), BlockPos(1, 1, 5), BlockPos(5, 1, 5))
        // Each definition takes the position at its own index, so more than four definitions would
        // overrun the list.
        NexusManufacturingModules.definitions.forEachIndexed { index, module ->
            val p = positions[index]
            g.block(module.machine, p.x, p.y, p.z)
            g.item(module.id, p)
            g.say("module_${module.machine}", p)
        }
        g.say("module_safety", positions.last())
    }

    fun chain(g: GuideScene) {
        val positions = listOf(BlockPos(1, 1, 1), BlockPos(5, 1, 1), BlockPos(1, 1, 5), BlockPos(5, 1, 5))
        NexusIndustry.machines.forEachIndexed { index, machine -> g.block(machine.id, positions[index].x, 1, positions[index].z) }
        g.say("chain_start", positions.first())
        val produced =
            listOf(
                listOf("conductive_mesh", "circuit_substrate"),
                listOf("silicon_wafer", "processed_wafer"),
                listOf("logic_circuit", "processor_die", "memory_cell"),
                listOf("advanced_interconnect", "advanced_processor_die", "nexus_die"),
            )
        // Both produced and NexusIndustry.machines are read by this index, so each needs at least
        // four entries.
        positions.forEachIndexed { index, pos ->
            g.active(pos, true)
            produced[index].forEach {
                g.item(it, pos)
                g.scene.idle(30)
            }
            g.say("chain_${NexusIndustry.machines[index].id}", pos)
            // Only the last item of each stage is passed on, for example circuit_substrate moves
            // from (1,1,1) to (5,1,1); the last stage passes nothing.
            if (index < positions.lastIndex) {
                g.flow(
                    ItemStack(BuiltInRegistries.ITEM.get(GuideScene.location(produced[index].last()))),
                    pos,
                    positions[index + 1],
                )
            }
            g.active(pos, false)
        }
        g.say("chain_plan", positions.last(), PonderPalette.GREEN)
    }
}
