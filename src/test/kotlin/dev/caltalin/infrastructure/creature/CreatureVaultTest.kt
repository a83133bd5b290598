/*
 * Adds three chickens to a CreatureVault under one owning server UUID, then reads them back as
 * counted groups under different CreatureGrouping settings, by group key, by search text and by
 * another server. It ends by rebuilding a second vault from write() output and comparing its
 * groups and revision with the first.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.domain.creature.CreatureGrouping
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.nbt.CompoundTag

class CreatureVaultTest {
    /**
     * UUID(0, 2), used further down, is a second server that owns nothing, so it shows that groups
     * are filtered by owner.
     */
    private val server = UUID(0, 1)

    /**
     * Each tag gets a fresh random UUID, so no two chickens are the same record; CustomName is set
     * only for a non-empty name.
     */
    private fun chicken(health: Float, name: String = "") = CompoundTag().apply {
        putString("id", "minecraft:chicken")
        putUUID("UUID", UUID.randomUUID())
        putFloat("Health", health)
        if (name.isNotEmpty()) putString("CustomName", name)
    }

    @Test
    fun `similar creatures share a group whose first is released first, per owning server, and the vault reads back what it writes`() {
        val vault = CreatureVault {}
        val first = vault.add(server, chicken(4f))
        vault.add(server, chicken(2f))
        vault.add(server, chicken(4f, "Henrietta"))

        // Health does not separate similar creatures, a name does; exact grouping separates every difference.
        val similar = vault.groups(setOf(server), CreatureGrouping())
        // Trace: the 4 and 2 health chickens form one group of two and Henrietta a group of one,
        // and the list puts the pair first.
        assertEquals(listOf(2L, 1L), similar.map { it.count })
        // first returns the same id that the first add returned for that group.
        assertEquals(first, vault.first(setOf(server), similar[0].key))
        assertEquals(3, vault.groups(setOf(server), CreatureGrouping.EXACT).size)
        assertEquals(1, vault.groups(setOf(server), search = "henrietta").size)
        assertTrue(vault.groups(setOf(UUID(0, 2))).isEmpty())

        // The copy is built only from write() output, so any state that read() fails to restore
        // shows up as a different group count or revision.
        val copy = CreatureVault {}.apply { read(vault.write()) }
        assertEquals(similar.map { it.key to it.count }, copy.groups(setOf(server), CreatureGrouping()).map { it.key to it.count })
        assertEquals(vault.revision, copy.revision)
    }
}
