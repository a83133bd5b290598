/*
 * Drives TerminalContainerService.request for water with an empty cursor, against a StorageAccess
 * built over a single ledger. Water and buckets are added to the ledger step by step, and each
 * step checks the returned error key. On success the cursor holds a water bucket, and the stored
 * water and buckets have dropped accordingly.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.resource.ResourceLedger
import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.external.ExternalInventorySnapshot
import dev.caltalin.infrastructure.external.NetworkResourceAccess
import dev.caltalin.infrastructure.network.StorageAccess
import dev.caltalin.infrastructure.network.StorageAccessStamp
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.persistence.CoreRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.io.TempDir

class TerminalContainerServiceTest {
    @Test
    fun `an empty cursor takes a stored bucket filled with the fluid, or says what is missing`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(OutputStream.nullOutputStream()))
        // The object writes through to this var, so the test can read what the service put on the
        // cursor.
        var cursor = ItemStack.EMPTY
        val carried = object : CarriedItem {
            override fun read() = cursor
            override fun write(stack: ItemStack) { cursor = stack }
        }
        val service = TerminalContainerService(host.player, carried, host.level.getData(NexusAttachments.production))
        // The ledger holds up to 64 items and 4000 of fluid.
        val ledger = ResourceLedger(mapOf(ResourceTypeId.ITEM to 64L, ResourceTypeId.FLUID to 4000L))
        val storage = AggregatedStorage(listOf(CoreRecord(UUID.randomUUID(), ledger, null) {}))
        // ONLINE status with an external snapshot that holds nothing, so everything the service
        // uses has to come from the ledger.
        val access = StorageAccess(
            StorageAccessStamp(null, StorageStatus.ONLINE, emptyList()),
            storage,
            NetworkResourceAccess(storage, ExternalInventorySnapshot(0, emptyMap(), emptyList())),
        )
        val water = ResourceKey(ResourceTypeId.FLUID, "minecraft:water")
        // The bucket's key comes from the same codec the service matches stored items by.
        val bucket = ItemResourceCodec(host.level.registryAccess()).key(ItemStack(Items.BUCKET))

        // 500 is less than one bucket's worth, so the fluid counts as unavailable.
        ledger.insert(ResourceStack(water, 500))
        assertEquals("fluid_unavailable", service.request(water, false, access, null))
        // With 1500 water there is enough fluid but no empty bucket to fill.
        ledger.insert(ResourceStack(water, 1000))
        assertEquals("bucket_missing", service.request(water, false, access, null))
        // The same request with the boolean set to true returns network_unavailable.
        assertEquals("network_unavailable", service.request(water, true, access, null))

        ledger.insert(ResourceStack(bucket, 2))
        // Trace: one of the two buckets and 1000 of the 1500 water are taken, leaving 500 water
        // and 1 bucket.
        assertEquals("", service.request(water, false, access, null))
        assertEquals(Items.WATER_BUCKET, cursor.item)
        assertEquals(mapOf(water to 500L, bucket to 1L), storage.stored())
        // Now that the cursor holds the filled bucket, a repeat request is refused with
        // resource_container_required.
        assertEquals("resource_container_required", service.request(water, false, access, null))
    }
}
