/*
 * Drives a headless host through console commands to run Mekanism machines, either behind external
 * interfaces or in the host bay, and checks stored stock, terminal rows, machine state and printed
 * reports. Each test builds its world in a fresh temporary directory and stops the host at its
 * end. interfaced lays cable along z = 6 starting at x = 3, puts an interface and the machine in
 * front of it, and reopens the terminal at 2 4 4 so the following act commands reach it. stored
 * and rows then read the results.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.host.NexusHost
import dev.caltalin.host.productionNetwork
import dev.caltalin.host.terminal
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.tank.NexusTankBlockEntity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import mekanism.api.Action
import mekanism.api.Upgrade
import mekanism.api.chemical.ChemicalStack
import mekanism.common.Mekanism
import mekanism.common.capabilities.Capabilities
import mekanism.common.registries.MekanismBlocks
import mekanism.common.tile.interfaces.IRedstoneControl
import mekanism.common.tile.machine.TileEntityCrusher
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.io.TempDir

/** The Mekanism jobs as host/mekanism.txt runs them, with Mekanism 10.7.19 present (the integration tests' nexus.mods). */
class MekanismJobTest {
    /** [item] placed at x 4 4 in front of an interface at x 4 5 on the cable at x 4 6, the interface's mode cycled [modes] times. */
    private fun NexusHost.interfaced(x: Int, item: String, modes: Int) {
        (listOf("close", "give nexus_storage:external_interface", "give $item", "select 2") + (3..x).map { "place $it 4 6" } +
            listOf("tp $x 4 1", "select 5", "place $x 4 5", "select 6", "place $x 4 4", "use $x 4 5") +
            List(modes) { "act INTERFACE_MODE" } + listOf("close", "tp 2 4 1", "use 2 4 4", "shift 32", "shift 33")
        ).forEach(::run)
    }

    /**
     * Reads the ServerBlockEntity at 3 4 4 that every network here is built around; the cast
     * throws if any other block is there. Keys are plain id strings, so the assertions can compare
     * against literals.
     */
    private fun NexusHost.stored() = AggregatedStorage((level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).storageRecords()).stored()
        .mapKeys { it.key.id }

    /**
     * Needs an open terminal with a view, or the !! throws. Empty rows are dropped, and each
     * remaining row is shown as its name and amount.
     */
    private fun rows() = terminal.view!!.rows.filterNot { it.empty }.map { "${it.name.string} ${it.amount}" }

    @Test
    fun `a crusher and a smelting factory behind interfaces in machine mode crush ingots to dust and smelt it back`(@TempDir world: Path) {
        val host = productionNetwork(world, "minecraft:iron_ingot 2")
        // Two mode cycles put the interface into the machine mode named in the test.
        host.interfaced(4, "mekanism:crusher", 2)
        host.interfaced(6, "mekanism:basic_smelting_factory", 2)
        listOf("energy 4 4 4 up insert 8000", "energy 6 4 4 up insert 8000", "act CRAFTING", "tick 20", "act SEARCH text=dust",
            "act PREVIEW row=0 qty=2", "act CONFIRM", "tick 450").forEach(host::run)
        // The two confirmed dust jobs crushed both ingots.
        assertEquals(2L, host.stored()["mekanism:dust_iron"])
        listOf("act CRAFTING", "act SEARCH text=ingot", "tick 20", "act PREVIEW row=0 qty=2", "act CONFIRM", "tick 450").forEach(host::run)
        // Only the iron entries are compared: the dust is gone and both ingots are back.
        assertEquals(mapOf("minecraft:iron_ingot" to 2L), host.stored().filterKeys { "iron" in it })
        host.stop()
        // Mekanism's recipes are fingerprinted with the rest, so the persistent ingredient cache is kept.
        assertTrue(world.resolve("nexus-cache/mekanism-items-ingredients.nbt").toFile().isFile)
    }

    @Test
    fun `a separator splits the water a fluid tank holds into chemicals shown at the terminal, a tank item is filled and emptied`(@TempDir world: Path) {
        // Autoflush keeps the captured echo complete for the substring checks below.
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true))
        // The separator's interface is cycled into machine mode, while both tanks' interfaces get
        // a single cycle.
        host.interfaced(8, "mekanism:electrolytic_separator", 2)
        host.interfaced(10, "mekanism:basic_fluid_tank", 1)
        host.interfaced(12, "mekanism:basic_chemical_tank", 1)
        // The chemical fill is aimed at the fluid tank rather than the chemical tank, and it is
        // checked below to fail.
        listOf("energy 8 4 4 up insert 20000", "pipe 10 4 4 up fill 8000 minecraft:water", "chemical 10 4 4 up fill 100 mekanism:hydrogen",
            "act CRAFTING", "tick 20", "act SEARCH text=hydrogen", "act PREVIEW row=0 qty=100", "act CONFIRM", "tick 400",
            "act STORAGE", "act SEARCH text=", "act TOGGLE_RESOURCE_FILTER row=2", "act TOGGLE_RESOURCE_FILTER row=0").forEach(host::run)
        // The host echoes each command after "> " and prints the failure on the next line.
        assertTrue("> chemical 10 4 4 up fill 100 mekanism:hydrogen\nno chemical handler" in output.toString())
        // The separator turns 2 water into 2 hydrogen and 1 oxygen, so 100 hydrogen comes with 50
        // oxygen.
        assertEquals(listOf("chemical.mekanism.hydrogen 100", "chemical.mekanism.oxygen 50"), rows())

        // The tank item on the cursor takes the hydrogen, and gives it back on a deposit.
        listOf("close", "give mekanism:basic_chemical_tank", "use 2 4 4", "act STORAGE", "act TOGGLE_RESOURCE_FILTER row=2",
            "act TOGGLE_RESOURCE_FILTER row=0", "click 32", "act TAKE_STACK row=0").forEach(host::run)
        assertEquals(listOf("chemical.mekanism.oxygen 50"), rows())
        // The carried tank holds all 100 hydrogen in its attached chemicals component.
        assertEquals(100L, host.player.containerMenu.carried.get(MekanismBlocks.ATTACHED_CHEMICALS)!!.getLong("amount"))
        host.run("act DEPOSIT")
        // Depositing the cursor tank returns the 100 hydrogen, which restores the earlier rows.
        assertEquals(listOf("chemical.mekanism.hydrogen 100", "chemical.mekanism.oxygen 50"), rows())
        host.stop()
    }

    @Test
    fun `a crusher takes speed upgrades and shows them, its redstone setting changes, a private one is reported`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true))
        host.interfaced(4, "mekanism:crusher", 2)
        // The crusher is sneak-used with the speed upgrades selected. The terminal then inspects
        // the first machine and sets its redstone option with qty=1.
        listOf("close", "give mekanism:upgrade_speed 2", "tp 4 4 1", "select 5", "sneak on", "use 4 4 4", "sneak off", "tp 2 4 1",
            "use 2 4 4", "act MACHINES", "tick 10", "act INSPECT_MACHINE row=0", "act MACHINE_SETTING qty=1 text=redstone").forEach(host::run)
        val crusher = host.level.getBlockEntity(BlockPos(4, 4, 4)) as TileEntityCrusher
        assertEquals(2, crusher.component.getUpgrades(Upgrade.SPEED))
        assertEquals(IRedstoneControl.RedstoneControl.HIGH, crusher.controlType)
        // INSPECT_MACHINE leaves a preview with machine details, and the !! fails the test if
        // either is missing.
        val machine = terminal.preview!!.machine!!
        // The first equipment slot counts the two speed upgrades, and the other two slots are
        // empty.
        assertEquals(listOf(2, 0, 0), machine.equipment.map { it.installed })
        assertEquals(listOf("auto_eject off", "redstone high"), machine.settings.map { "${it.id} ${it.selected}" })

        // A second crusher carrying the private security component goes behind its own interface
        // at 16 4 5, reached by cable at x = 15 and 16. The interface is then sneak-used twice.
        listOf("close", "give mekanism:crusher 1 {\"mekanism:security\":\"private\"}", "give nexus_storage:external_interface", "select 2",
            "place 15 4 6", "place 16 4 6", "tp 16 4 1", "select 7", "place 16 4 5", "select 6", "place 16 4 4", "select 8", "sneak on",
            "use 16 4 5", "use 16 4 5").forEach(host::run)
        // The report names the dimension, a packed block position, and the reason the machine was
        // refused.
        assertTrue("physical_configuration[minecraft:overworld|4398046527492, Mekanism machine security must be public]" in output.toString())
        host.stop()
    }

    @Test
    fun `a crusher's machine screen opens its configuration screen, whose redstone button changes the control`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        // With screens on, press clicks a button by its label and screen prints the open screen.
        val host = productionNetwork(world, out = PrintStream(output, true), screens = true)
        host.interfaced(4, "mekanism:crusher", 2)
        listOf("press Machines", "tick 5", "press block.mekanism.crusher._Physical", "tick 4", "press Configuration", "tick 4", "screen")
            .forEach(host::run)
        // Keeps only the dump printed after the last screen command.
        val configuration = output.toString().substringAfterLast("> screen")
        assertTrue("text: Auto eject\n  text: Redstone" in configuration, configuration)
        listOf("press mekanism.redstone_control.disabled", "tick 4").forEach(host::run)
        // One press on the button labelled with the current setting, disabled, moves the crusher
        // to HIGH.
        assertEquals(IRedstoneControl.RedstoneControl.HIGH, (host.level.getBlockEntity(BlockPos(4, 4, 4)) as TileEntityCrusher).controlType)
        host.stop()
    }

    @Test
    fun `heat a conductor takes shows at the terminal, a port's filters come from a filled tank and a conductor`(@TempDir world: Path) {
        val host = productionNetwork(world)
        host.interfaced(14, "mekanism:basic_thermodynamic_conductor", 1)
        // 5000 heat goes into the conductor, and toggling filter row 4 and then row 0 leaves only
        // the heat row listed.
        listOf("heat 14 4 4 up 5000", "act STORAGE", "act TOGGLE_RESOURCE_FILTER row=4", "act TOGGLE_RESOURCE_FILTER row=0").forEach(host::run)
        assertEquals(listOf("resource.nexus_storage.heat 5000"), rows())

        // A chemical tank item filled through its chemical handler, the importer's filters set from it and a conductor item.
        listOf("close", "give mekanism:basic_chemical_tank", "give nexus_storage:importer", "give mekanism:basic_thermodynamic_conductor").forEach(host::run)
        // Slot 5 holds the chemical tank given above. EXECUTE commits the 300 hydrogen instead of
        // only simulating the insert.
        host.player.inventory.getItem(5).getCapability(Capabilities.CHEMICAL.item())!!.insertChemical(ChemicalStack(Mekanism.HYDROGEN, 300), Action.EXECUTE)
        // The importer is placed at 1 4 9 from slot 6 and opened, and the two shift-clicks then
        // feed it the filled tank and the conductor item.
        listOf("tp 1 4 6", "select 6", "place 1 4 9", "use 1 4 9", "button 2", "shift 41", "shift 43").forEach(host::run)
        val port = host.level.getBlockEntity(BlockPos(1, 4, 9)) as TransferPortBlockEntity
        // The filled tank sets filter 0 to its hydrogen, and the conductor sets filter 1 to heat.
        assertEquals(listOf("mekanism:hydrogen", "mekanism:heat"), (0..1).map { port.filterKey(it)!!.id })
        host.stop()
    }

    @Test
    fun `a Nexus gas tank is filled and drained through its chemical handler as a pipe would`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(ByteArrayOutputStream()))
        listOf("mode creative", "give nexus_storage:gas_tank", "place 1 4 11", "chemical 1 4 11 up fill 500 mekanism:hydrogen",
            "chemical 1 4 11 up drain 200").forEach(host::run)
        // Filling 500 and then draining 200 leaves 300, keyed under the Mekanism chemical resource
        // type.
        assertEquals(ResourceStack(ResourceKey(MekanismChemicalResource.id, "mekanism:hydrogen"), 300),
            (host.level.getBlockEntity(BlockPos(1, 4, 11)) as NexusTankBlockEntity).stored)
        host.stop()
    }

    @Test
    fun `an enrichment chamber and a smelting factory in the bay make ingots from raw iron`(@TempDir world: Path) {
        val host = productionNetwork(world, "minecraft:raw_iron")
        // Both machines are installed from slots 32 and 33 into the bay of the block at 3 4 4,
        // with no interfaces involved.
        listOf("close", "give mekanism:enrichment_chamber", "give mekanism:basic_smelting_factory", "use 3 4 4", "act HOST", "click 32",
            "act INSTALL_MACHINE", "click 33", "act INSTALL_MACHINE", "close", "use 2 4 4", "act CRAFTING", "tick 20",
            "act SEARCH text=ingot", "act PREVIEW row=0 qty=2", "act CONFIRM", "tick 800").forEach(host::run)
        // The one raw iron ends as two ingots, with nothing else left in storage.
        assertEquals(mapOf("minecraft:iron_ingot" to 2L), host.stored())
        host.stop()
    }
}
