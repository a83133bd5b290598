package dev.caltalin.host

import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.menu.TransferPortMenu
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.Container
import net.minecraft.world.item.Items
import org.junit.jupiter.api.io.TempDir

class TransferPortJobTest {
    @Test
    fun `an exporter fills a barrel on a signal, an external storage port shows it, an importer empties it by its filter`(@TempDir world: Path) {
        val host = productionNetwork(world, "minecraft:iron_ingot 5")
        // The barrel's non-empty slots become item id → count, and stacks of one id must not
        // repeat.
        fun barrel() = (host.level.getBlockEntity(BlockPos(5, 4, 5)) as Container).let { barrel ->
            (0 until barrel.containerSize).map(barrel::getItem).filterNot { it.isEmpty }
                .associate { BuiltInRegistries.ITEM.getKey(it.item).toString() to it.count }
        }
        // The server's aggregated stock is keyed by resource id, without its type.
        fun stored() = AggregatedStorage((host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).storageRecords()).stored()
            .mapKeys { it.key.id }
        fun port() = Minecraft.getInstance().player!!.containerMenu as TransferPortMenu

        // In survival the placed ports leave the hotbar free. The exporter at 4 4 5 faces the barrel at 5 4 5, the importer
        // at 5 4 4 faces it from the north; a cable at 4 4 4 joins them.
        // The importer's filter (coal) matches nothing in the barrel; the exporter takes iron, on a signal only (HIGH).
        listOf(
            "close", "give nexus_storage:exporter", "give nexus_storage:importer", "give minecraft:barrel", "give minecraft:redstone_block",
            "give minecraft:iron_ingot", "give minecraft:coal", "mode survival", "select 2", "place 4 4 4", "select 5", "place 4 4 5 west",
            "select 6", "place 5 4 4 north", "use 5 4 4", "click 10", "click 0", "click 10", "close",
            "use 4 4 5", "button 11", "click 9", "click 0", "click 9", "select 7", "place 5 4 5", "tick 20",
        ).forEach(host::run)
        // The exporter is set to HIGH and has no signal yet, so the barrel placed last stays
        // empty.
        assertEquals("waiting_redstone", port().status)
        assertEquals(emptyMap(), barrel())

        // The redstone block above the exporter at 4 5 5 powers it. All 5 iron leave storage for
        // the barrel.
        listOf("close", "select 8", "place 4 5 5", "tick 20").forEach(host::run)
        assertEquals(mapOf("minecraft:iron_ingot" to 5), barrel())
        assertEquals(emptyMap(), stored())

        // An external storage port at 5 4 6 shows the barrel's iron at the terminal, read only.
        listOf("give nexus_storage:external_storage", "select 2", "place 4 4 6", "select 5", "place 5 4 6 south", "tick 20", "use 2 4 4")
            .forEach(host::run)
        // The displayed rows come only from the barrel through the external storage port, since
        // storage is empty.
        assertEquals(mapOf(Items.IRON_INGOT to 5L), terminal.displayedRows.values.associate { it.item.item to it.amount })

        // The signal off and the importer's filter cleared: the iron comes back.
        listOf("close", "break 4 5 5", "use 5 4 4", "click 0 1", "tick 20").forEach(host::run)
        // With the signal gone and the filter cleared, the importer pulls all 5 iron back into the
        // server.
        assertEquals(emptyMap(), barrel())
        assertEquals(mapOf("minecraft:iron_ingot" to 5L), stored())
        host.stop()
    }
}
