/*
 * Checks that CoreStorageData.load gets past a core record it cannot read: the readable core is
 * found, the bad one is not, and snapshot puts the bad tag back unchanged.
 */
package dev.caltalin.infrastructure.persistence

import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.minecraft.core.RegistryAccess
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag

class CoreStorageDataTest {
    @Test
    fun `an unreadable core record is quarantined and written back as it was, while the others load`() {
        val registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY)
        // Pairs a created core with a snapshot of the data holding it; the unreadable record is
        // then appended to that snapshot.
        val kept = CoreStorageData().let { data -> data.create(CoreLocation("minecraft:overworld", 1L), 1000) to data.snapshot(registries) }
        val unreadable = CompoundTag().apply {
            putUUID("id", UUID.randomUUID())
            // A dataVersion the loader refuses, which makes the record unreadable.
            putInt("dataVersion", 99)
        }
        kept.second.getList("cores", Tag.TAG_COMPOUND.toInt()).add(unreadable)

        val loaded = CoreStorageData.load(kept.second, registries)
        assertTrue(loaded.available())
        assertNotNull(loaded.find(kept.first.id))
        assertNull(loaded.find(unreadable.getUUID("id")))
        // The exact tag, compared by equality, must reappear in a fresh snapshot's cores list.
        assertTrue(unreadable in loaded.snapshot(registries).getList("cores", Tag.TAG_COMPOUND.toInt()))
    }
}
