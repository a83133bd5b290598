/*
 * Serves a terminal request to put a network resource into an empty container in the player's
 * carried slot. request either fills at once from a stored container or, with auto-craft on,
 * submits a job to craft one container and records it in pending. poll must then be called
 * repeatedly to watch that job and finish the fill once it completes. Both paths end in take,
 * which reserves, extracts and writes the filled stack. Results are status strings, and an empty
 * string means success.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.crafting.PlanningResult
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.crafting.WorldProductionRuntime
import dev.caltalin.infrastructure.external.PlatformStorageAdapters
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.network.StorageAccess
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant

import java.util.UUID

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/** Fills empty containers from network storage into the terminal's carried slot, crafting the container if needed. */
class TerminalContainerService(
    private val player: ServerPlayer,
    private val carried: CarriedItem,
    private val runtime: WorldProductionRuntime
) {
    /**
     * Turns item stacks into resource keys and back: it keys the container in request and rebuilds
     * it from that key in poll.
     */
    private val codec = ItemResourceCodec(player.registryAccess())
    /**
     * Non-fluid fills go through this transfer and fluid fills through fluids (see prepare);
     * inside request, poll and take a local named resources shadows this field.
     */
    private val resources = TerminalResourceTransfer()
    private val fluids = TerminalFluidTransfer(player.registryAccess())
    /**
     * Records the one outstanding craft: the job id, the network it was submitted on (checked
     * again in poll), the resource to fill and the key of the container being crafted.
     */
    private data class Pending(val job: UUID, val network: UUID, val resource: ResourceKey, val container: ResourceKey)
    /**
     * Only one request can be in flight, and request refuses a second one while this is set.
     */
    private var pending: Pending? = null

    val waiting: Boolean get() = pending != null
    /**
     * Empty when nothing is pending.
     */
    val pendingMessage: String get() = pending?.let { message(it.resource, "pending") }.orEmpty()

    fun request(key: ResourceKey, autoCraft: Boolean, access: StorageAccess, binding: WorldProductionBinding?): String {
        // The filled container replaces the carried stack, so the slot must start empty.
        if (!carried.read().isEmpty) return "resource_container_required"
        if (pending != null) return message(key, "pending")
        val resources = access.resources ?: return "network_unavailable"
        // Fluids always go into a bucket; other types ask the platform adapters for a matching
        // empty container, and an empty result means the type cannot be carried.
        val container = (if (key.type == ResourceTypeId.FLUID) ItemStack(Items.BUCKET)
            else PlatformStorageAdapters.emptyContainer(key))
            .takeUnless { it.isEmpty } ?: return "resource_container_required"
        val containerKey = codec.key(container)
        // The fill is planned against what the network holds now, before any container is taken or
        // crafted, so a resource that cannot be filled fails early.
        val fill = prepare(container, key, resources.available().getOrDefault(key, 0L))
        if (fill.error.isNotEmpty()) return fill.error
        // A container already in storage means no crafting is needed, so the fill happens at once.
        if (resources.available().getOrDefault(containerKey, 0L) > 0L) return take(key, containerKey, fill, access)
        if (!autoCraft) return message(key, "missing")
        // Crafting needs an online binding and CRAFT permission, and admitPreview decides whether
        // a preview may run now.
        val bound = binding?.takeIf { it.online } ?: return "network_unavailable"
        if (!NetworkAuthorization.permits(player.serverLevel(), bound.networkId, player.uuid, NetworkPermission.CRAFT)) return "permission_denied"
        if (!runtime.admitPreview(bound)) return "calculation_busy"
        // Plans exactly one container; any result other than Planned, or a failed submit, reports
        // craft_unavailable.
        val plan = runtime.previewProduction(bound, ResourceStack(containerKey, 1L))
        val planned = if (plan is PlanningResult.Planned) plan else return message(key, "craft_unavailable")
        val job = runtime.submit(bound, planned.plan) ?: return message(key, "craft_unavailable")
        pending = Pending(job.id, bound.networkId, key, containerKey)
        return message(key, "pending")
    }

    fun poll(access: StorageAccess, binding: WorldProductionBinding?, storagePage: Boolean): String? {
        // Null means there is nothing to report: either no job is pending or, further down, the
        // job is still running.
        val waiting = pending ?: return null
        // Permission is checked again on every poll because delivery withdraws from the network.
        if (!NetworkAuthorization.permits(player.serverLevel(), waiting.network, player.uuid, NetworkPermission.WITHDRAW)) {
            pending = null
            return "permission_denied"
        }
        // Delivery is abandoned when the player leaves the storage page or fills the carried slot,
        // or when the binding no longer points at the same online network with storage.
        if (!storagePage || !carried.read().isEmpty || binding?.networkId != waiting.network || !binding.online || access.storage == null) {
            pending = null
            return message(waiting.resource, "delivery_cancelled")
        }
        val view = binding.jobRecord(waiting.job)?.scheduler?.views()?.firstOrNull { it.id == waiting.job } ?: run {
            pending = null
            return message(waiting.resource, "delivery_cancelled")
        }
        if (!view.state.terminal) return null
        // Cleared before the outcome is handled, so a failed fill after completion is reported
        // once and not retried.
        pending = null
        if (view.state != JobState.COMPLETED) return message(waiting.resource, "craft_failed")
        val resources = access.resources ?: return "network_unavailable"
        // The fill is worked out again from the crafted container's key and current amounts,
        // because stock may have changed while the job ran.
        return prepare(codec.stack(waiting.container), waiting.resource, resources.available().getOrDefault(waiting.resource, 0L)).let {
            if (it.error.isNotEmpty()) it.error else take(waiting.resource, waiting.container, it, access)
        }
    }

    /**
     * For example, a fluid key with "pending" gives bucket_pending, and any other type gives
     * tank_pending.
     */
    private fun message(key: ResourceKey, suffix: String) =
        (if (key.type == ResourceTypeId.FLUID) "bucket" else "tank") + "_" + suffix

    private fun prepare(container: ItemStack, key: ResourceKey, available: Long): PreparedResourceContainer =
        if (key.type == ResourceTypeId.FLUID) fluids.prepareFill(container, key, available)
        else resources.prepareFill(container, key, available)

    private fun take(key: ResourceKey, container: ResourceKey, fill: PreparedResourceContainer, access: StorageAccess): String {
        val resources = access.resources ?: return "network_unavailable"
        val storage = access.storage ?: return "network_unavailable"
        // One exact request reserves and extracts both items together: one container plus the
        // prepared amount of the resource.
        val requested = mapOf(container to 1L, key to fill.amount)
        if (resources.available().getOrDefault(container, 0L) < 1L) return message(key, "missing")
        // A failed reservation or extraction plan reports transfer_wait and changes nothing.
        if (!resources.acquire(requested)) return "transfer_wait"
        val prepared = storage.prepareExtractionExact(requested) ?: return "transfer_wait"
        // The extraction commits and the filled container is written inside the player transfer,
        // which reads the slot through carried::read; the empty string returned below signals
        // success.
        PlayerBoundaryParticipant.transfer(player, carried::read) { prepared.commit(); carried.write(fill.container) }
        return ""
    }
}
