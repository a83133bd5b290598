/*
 * Installs one unit of an item stack as a machine in a host's record. insert first validates the
 * stack, host, item and record capacity, and returns false on any rejection. It then runs a
 * mutation that records the machine under a new id and takes one item from the stack. With a
 * player, the mutation runs inside PlayerBoundaryParticipant.transfer along with the player's
 * carried cursor stack; without one, it runs directly.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.persistence.InstalledMachine
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import java.util.UUID
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack

object MachineInstallation {
    fun insert(host: MachineOwner, stack: ItemStack, player: ServerPlayer? = null): Boolean {
        // Rejects empty stacks, hosts whose machine list cannot change, and industrial machine
        // block items themselves.
        if (stack.isEmpty || !host.installedMachinesMutable || (stack.item as? BlockItem)?.block is IndustrialMachineBlock) return false
        val record = host.machineRecord() ?: return false
        val level = host.machineLevel
        val codec = ItemResourceCodec(level!!.registryAccess())
        val item = codec.key(stack)
        val id = UUID.randomUUID()
        if (!codec.transferable(item)) return false
        // At most 9 machines per record: with 9 already installed, insert returns false.
        if (NexusExtensions.registry.machine(id, item) == null || record.machines().size >= 9) return false
        val mutation: () -> Boolean = {
            check(record.install(InstalledMachine(id, item)))
            stack.shrink(1)
            true
        }
        return if (player == null) mutation() else PlayerBoundaryParticipant.transfer(player, { player.containerMenu.carried }, mutation)
    }
}
