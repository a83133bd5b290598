/*
 * Plays through creature storage on a host network. A tablet paired with the network captures a
 * chicken and refuses an ender dragon. A capture device, placed and configured through its menu,
 * pulls in a second chicken. The tablet and a release device then put both chickens back. Captured
 * creatures are removed from the level and found in CoreStorageData.creatures by UUID, so the test
 * checks that the same UUIDs return.
 */
package dev.caltalin.host

import dev.caltalin.infrastructure.creature.CreatureMenu
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import net.minecraft.client.Minecraft
import net.minecraft.world.entity.EntityType
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.io.TempDir

class CreatureJobTest {
    @Test
    fun `a paired tablet and a capture device store chickens, the tablet and a release device let them out, a dragon is refused`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true))
        // Re-read on each call, since capture and release change the level's entities.
        fun chickens() = host.level.entityManager.entities.filter { it.type == EntityType.CHICKEN }
        listOf("close", "give nexus_storage:creature_tablet", "select 5", "use 3 4 4",
            "spawn minecraft:chicken 0 4 2", "spawn minecraft:ender_dragon -8 4 -8", "interact -8 4 -8").forEach(host::run)
        // The dragon interaction comes last, so its refusal must be the final chat line.
        assertTrue(output.toString().endsWith("[chat] gui.nexus_storage.creature.world_bound\n"), output.toString())
        val first = chickens().single()
        listOf("interact 0 4 2", "tick 40").forEach(host::run)
        assertTrue(first.isRemoved)
        // The removed chicken is now stored under its UUID.
        assertNotNull(CoreStorageData.get(host.server).creatures.find(first.uuid))

        // A capture device at 1 4 2 with radius 1 takes a chicken from the 3x3 area in front of it.
        listOf("give nexus_storage:creature_capture", "give nexus_storage:creature_release", "select 2", "place 1 4 3",
            "place 0 4 3", "place -1 4 3", "select 6", "place 1 4 2", "use 1 4 2", "creature 1 1", "creature 0 1", "close",
            "spawn minecraft:chicken 2 4 1").forEach(host::run)
        val second = chickens().single()
        host.run("tick 60")
        // Within 60 ticks the capture device has taken the second chicken.
        assertTrue(chickens().isEmpty())

        // The tablet's menu offers both as one group; released on the floor, then by a release device in front of it.
        listOf("select 5", "attack -8 4 -8", "creature 3 0", "creature 4 1").forEach(host::run)
        val menu = Minecraft.getInstance().player!!.containerMenu as CreatureMenu
        // Both stored chickens appear as one row with a count of 2.
        assertEquals(2L, menu.view.getList("rows", 10).getCompound(0).getLong("count"))
        listOf("close", "use -3 3 1", "tick 40", "select 7", "place -1 4 2", "use -1 4 2", "creature 3 0", "creature 0 1", "tick 40")
            .forEach(host::run)
        assertEquals(0, (Minecraft.getInstance().player!!.containerMenu as CreatureMenu).view.getInt("total"))
        assertEquals(setOf(first.uuid, second.uuid), chickens().map { it.uuid }.toSet())
        // One chicken was let out on the floor and the other in front of the release device at −1
        // 4 2.
        assertEquals(setOf(Vec3(-2.5, 4.0, 1.5), Vec3(-0.5, 4.0, -0.5)), chickens().map { it.position() }.toSet())
        host.stop()
        // Any "error" in the host output fails the test.
        assertFalse("error" in output.toString(), output.toString())
    }
}
