/*
 * Changes one setting on a physical machine only while its block entity is still the live one at
 * its position and no operation owns it. The setting id must match exactly one editable advertised
 * descriptor, and the value must be a valid index into that descriptor's values. Every parallel
 * lane's resources are snapshotted before the change, and configure then runs inside a world
 * boundary transaction. The transaction fails if any lane's snapshot differs afterwards. The
 * external network cache entry for the block is then invalidated.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusMachineConfiguration
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalMachine
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.BlockBoundaryParticipant

import net.minecraft.world.item.ItemStack

/**
 * Applies exactly one validated advertised configuration to an unowned processor.
 */
object PhysicalMachineConfiguration {
    fun apply(machine: NativePhysicalMachine, setting: String, value: Int): Boolean {
        val level = machine.level
        val entity = machine.entity
        // check throws IllegalStateException when called off the server thread.
        check(level.server.isSameThread())
        val position = entity.blockPos
        // Identity comparison rejects a handle whose block entity was replaced or unloaded.
        if (LoadedBlockAccess.entity(level, position) !== entity || NativePhysicalMachine.ownsOperation(entity)) return false
        val port = machine.port as? NexusMachineConfiguration ?: return false
        // singleOrNull makes both zero matches and duplicate matches reject the request.
        val descriptor = port.settings().singleOrNull { it.id == setting && it.editable } ?: return false
        // value is an index, so with three values an index of 3 or -1 returns false.
        val choice = descriptor.values.getOrNull(value) ?: return false
        // Each lane index below parallelism must resolve, or checkNotNull throws.
        val processors = (0 until machine.machine.parallelism).map { checkNotNull(machine.forLane(it)).port }
        fun snapshot(port: NexusPhysicalMachine) = when (port) {
            is NexusPhysicalResourceMachine -> port.resources()
            else -> {
                // Any port that is not a resource machine is cast to an item machine, and an
                // unrelated type throws ClassCastException.
                val item = port as NexusPhysicalItemMachine
                val codec = ItemResourceCodec(level.registryAccess())
                fun amounts(stack: ItemStack): Map<ResourceKey, Long> =
                    if (stack.isEmpty) emptyMap() else mapOf(codec.key(stack) to stack.count.toLong())
                // A stack of 5 items becomes a single entry of 5L, and an empty stack becomes an
                // empty map.
                PhysicalResourceSnapshot(amounts(item.input()), amounts(item.output()))
            }
        }
        val before = processors.map(::snapshot)
        val participant = BlockBoundaryParticipant.prepare(level, entity)
        val boundaries = level.server.overworld().getData(NexusAttachments.boundaries)
        val applied = boundaries.execute(participant) {
            check(port.configure(descriptor.id, choice.id)) { "Machine rejected its advertised configuration value" }
            // Any difference in a lane's snapshot throws inside the boundary instead of returning
            // false.
            check(processors.map(::snapshot) == before) { "Machine configuration modified owned processing resources" }
            entity.setChanged()
            true
        }
        // The cache key is the dimension location, a vertical bar, and the packed block position.
        level.getData(NexusAttachments.externalNetworks).invalidate("${level.dimension().location()}|${entity.blockPos.asLong()}")
        return applied
    }
}
