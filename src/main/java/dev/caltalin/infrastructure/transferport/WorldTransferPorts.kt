/*
 * Queues transfer ports for automation and runs up to 32 of them per server tick. The
 * LinkedHashSet serves requests in insertion order and ignores duplicate requests for a queued
 * port. Draining stops early when the overworld's boundary reports that physical transfer is
 * unavailable, which leaves the remaining ports queued.
 */
package dev.caltalin.infrastructure.transferport

import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.event.tick.ServerTickEvent

internal class WorldTransferPorts {
    private val pending = LinkedHashSet<TransferPortBlockEntity>()

    fun request(node: TransferPortBlockEntity) {
        pending.add(node)
    }

    fun remove(node: TransferPortBlockEntity) {
        pending.remove(node)
    }

    private fun drain(level: ServerLevel) {
        val boundary = level.getData(NexusAttachments.boundaries)
        repeat(32) {
            if (!boundary.physicalTransferAvailable()) return
            val node = pending.firstOrNull() ?: return
            pending.remove(node)
            // A port without a server level is dropped from the queue without running, and that
            // still uses one of the 32 slots.
            val world = node.level as? ServerLevel ?: return@repeat
            // Ports that fail these checks are dequeued, not requeued, so they run again only
            // after a new request.
            if (!node.isRemoved && node.enabled && node.configurationValid && node.nodeProblem == null) {
                TransferPortAutomation.tick(node, world)
            }
        }
    }

    companion object {
        @Suppress("unused")
        fun tick(event: ServerTickEvent.Post) {
            // The queue lives in the overworld's attachment, while each port ticks in its own
            // level.
            val level = event.server.overworld()
            val ports = level.getData(NexusAttachments.transferPorts)
            ports.drain(level)
        }
    }
}
