/*
 * Keeps one player's open device or terminal menu in sync with the device it points at: refresh
 * reads the target block entity's storage, machine, energy, server, module and wireless records
 * into a DeviceReadout and publishes it only when it differs from the previous one. A session is
 * either global, when the block at its position is a TERMINAL node and it browses the powered-on
 * network's servers, or local, bound to the block entity at its own position. targetEntity
 * resolves which block entity the menu shows and remembers the chosen server between calls. The
 * action entry points mutate that target through helper sessions, return a status key where an
 * empty string means success, and then force a refresh so the result is published at once.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.EnergyOwner
import dev.caltalin.infrastructure.block.ExternalInterfaceBlockEntity
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.block.StorageOwner
import dev.caltalin.infrastructure.hardware.ServerHardwareSession
import dev.caltalin.infrastructure.machine.MachineInstallation
import dev.caltalin.infrastructure.machine.MachineRemoval
import dev.caltalin.infrastructure.machine.ManufacturingModuleSession
import dev.caltalin.infrastructure.network.ClusterReadout
import dev.caltalin.infrastructure.network.DeviceMachine
import dev.caltalin.infrastructure.network.DeviceOperation
import dev.caltalin.infrastructure.network.DeviceReadout
import dev.caltalin.infrastructure.network.NetworkNames
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalDevicePayload
import dev.caltalin.infrastructure.network.WirelessReadout
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity
import java.util.UUID

/**
 * global and level are evaluated once, when the session is built, so a later change of the block
 * at position does not switch the session between global and local mode.
 */
internal class TerminalDeviceSession(
    private val menuId: Int,
    private val session: UUID,
    private val player: ServerPlayer,
    private val position: BlockPos,
    private val carried: CarriedItem,
    private val publish: (TerminalDevicePayload) -> Unit,
    private val level: ServerLevel = player.serverLevel(),
    private val global: Boolean =
        (level.getBlockState(position).block as? NexusNodeBlock)?.role == NodeRole.TERMINAL,
) {
    /**
     * Last readout computed, whether or not it was published; refresh compares against it to skip
     * unchanged payloads.
     */
    private var last: DeviceReadout? = null
    /**
     * networkId of the server the menu is showing; targetEntity rewrites it on every resolution
     * and clears it when no server is available.
     */
    private var selectedServer: UUID? = null
    /**
     * Starting at Long.MIN_VALUE lets the first unforced refresh run immediately.
     */
    private var nextTick = Long.MIN_VALUE

    /**
     * Unforced calls are throttled to one every 10 game ticks, for example a run at tick 100 sets
     * nextTick to 110 and calls at ticks 101 to 109 return at once; force bypasses the throttle
     * after an action.
     */
    fun refresh(force: Boolean = false) {
        if (!force && level.gameTime < nextTick) return
        // The next slot is reserved before the block check, so a position that no longer holds a
        // NexusNodeBlock is also retried only every 10 ticks and publishes nothing.
        nextTick = level.gameTime + 10L
        val block = level.getBlockState(position).block as? NexusNodeBlock ?: return
        // The server list is built once and passed to targetEntity so the target and the server
        // index below come from the same list.
        val servers = servers()
        val entity = targetEntity(servers)
        val storage = (entity as? StorageOwner)?.storageRecord()
        val storages = (entity as? StorageOwner)?.storageRecords().orEmpty()
        val aggregate = AggregatedStorage(storages)
        val machine = (entity as? MachineOwner)?.machineRecord()
        val energy = (entity as? EnergyOwner)?.energyRecord()
        val server = (entity as? ServerBlockEntity)?.record()
        val external = entity as? ExternalInterfaceBlockEntity
        val codec = ItemResourceCodec(player.registryAccess())
        // Only item-typed resources are summed; Math.addExact throws ArithmeticException instead
        // of wrapping if the total overflows a Long.
        val storedItems = aggregate.stored()
            .filterKeys { it.type == ResourceTypeId.ITEM }
            .values.fold(0L, Math::addExact)
        // An operation is shown only when the machine record holds exactly one machine, since
        // singleOrNull gives null for none or several.
        val activeMachine = (entity as? IndustrialMachineBlockEntity)?.let { owner ->
            machine?.machines()?.singleOrNull()?.id?.let { machineId ->
                level.getData(NexusAttachments.production)
                    .at(level, owner.blockPos)
                    ?.machineOperation(machineId)
                    ?.let { DeviceOperation(codec.stack(it.output), it.ticks, it.duration, it.state) }
            }
        }
        val serverRecords = servers.mapNotNull { it.record() }
        // Memory and supply count only powered servers, while used memory and consumed power count
        // every server; with three records and two powered, servers is 3 and online is 2.
        val cluster = if (serverRecords.isEmpty()) null else {
            val online = serverRecords.filter { it.powered }
            ClusterReadout(
                servers = serverRecords.size,
                online = online.size,
                used = serverRecords.sumOf { it.memoryUsed() },
                memory = online.sumOf { it.specification().memory },
                consumed = serverRecords.sumOf { it.consumedPower },
                supply = online.sumOf { it.specification().supplyPower },
            )
        }
        // A global terminal keeps showing the TERMINAL role even while its target is one of the
        // network's servers.
        val displayRole = if (global) NodeRole.TERMINAL else block.role
        val configured = when (entity) {
            is ServerBlockEntity -> server != null
            else -> when (block.role) {
                NodeRole.STORAGE -> storage != null
                NodeRole.CAPABILITY_STORAGE -> machine != null
                NodeRole.ENERGY -> energy != null
                NodeRole.EXTERNAL_INTERFACE -> external?.configurationProblem == null
                else -> true
            }
        }
        // Machines come from the machine record with their busy flag from production data,
        // otherwise from an external interface's machines shown as their block item, otherwise an
        // empty list; the node count falls back to 0 when the position resolves to no network.
        val next = DeviceReadout(
            displayRole, configured,
            storedItems, aggregate.capacity(ResourceTypeId.ITEM),
            energy?.energy?.stored ?: 0L, energy?.energy?.capacity ?: 0L,
            machine?.machines()?.map {
                DeviceMachine(
                    it.id,
                    codec.stack(it.item),
                    CoreStorageData.get(player.server).production.machineBusy(it.id),
                )
            }
                ?: external?.machines()?.map { DeviceMachine(it.id, ItemStack(it.entity.blockState.block)) }
                ?: emptyList(),
            external?.mode?.name.orEmpty(), WorldStorageAccess(level, position).resolve().stamp.network?.nodes?.size ?: 0,
            server?.let {
                // index becomes 0 when the target is not in the list, and count is at least 1 so a
                // one-of-one display works without a list; the casts hold because server is
                // non-null only when entity is a ServerBlockEntity.
                ServerHardwareSession.readout(it, codec, player.inventory.items).copy(
                index = servers.indexOf(entity).coerceAtLeast(0),
                count = servers.size.coerceAtLeast(1),
                position = (entity as ServerBlockEntity).blockPos,
                dimension = (entity as ServerBlockEntity).level!!.dimension().location().toString(),
            )
            }, (entity as? IndustrialMachineBlockEntity)?.active == true,
            activeMachine,
            cluster,
            (entity as? IndustrialMachineBlockEntity)?.let { ManufacturingModuleSession.readout(it, codec) },
            wireless(),
            level.getData(NexusAttachments.topology).networkAt(position)?.id
                ?.let { CoreStorageData.get(level.server).identities.find(it)?.let(NetworkNames::display) }
                ?: Component.empty(),
            level.dimension().location().toString(),
        )
        // last is updated even when nothing is published, so the next comparison is against this
        // readout.
        if (!same(next, last)) publish(TerminalDevicePayload(menuId, session, next))
        last = next
    }

    /**
     * Resolves the target afresh on each read, so it follows the currently selected server.
     */
    val acceptsMachineInstall: Boolean
        get() = (targetEntity() as? MachineOwner)?.installedMachinesMutable == true

    /**
     * Returns "invalid_device" without refreshing when the target cannot hold machines; otherwise
     * the insert result maps to "" or "machine_rejected" and a forced refresh follows.
     */
    fun quickInstallMachine(stack: ItemStack): String {
        val owner = targetEntity() as? MachineOwner ?: return "invalid_device"
        return (if (MachineInstallation.insert(owner, stack, player)) "" else "machine_rejected").also { refresh(true) }
    }

    /**
     * Only server targets accept hardware; the status key comes from ServerHardwareSession.
     */
    fun quickInstall(stack: ItemStack): String {
        val target = targetEntity() as? ServerBlockEntity ?: return "invalid_device"
        return ServerHardwareSession.quickInstall(target, player, carried, stack).also { refresh(true) }
    }

    /**
     * Server cycling is handled before the target lookup and only in global mode; every other
     * action acts on the current target and always ends with a forced refresh, even on failure.
     */
    fun handle(action: TerminalAction, target: UUID?, row: Int = 0): String {
        if (action == TerminalAction.PREVIOUS_SERVER || action == TerminalAction.NEXT_SERVER) {
            if (!global) return "invalid_device"
            val servers = servers()
            if (servers.isEmpty()) return "unavailable"
            // A target that is not in the list counts as index 0.
            val current = servers.indexOf(targetEntity(servers)).coerceAtLeast(0)
            val delta = if (action == TerminalAction.NEXT_SERVER) 1 else -1
            // floorMod wraps both ways: from index 0 with three servers, PREVIOUS_SERVER gives
            // floorMod(-1, 3) = 2.
            selectedServer = servers[Math.floorMod(current + delta, servers.size)].networkId
            refresh(true)
            return ""
        }
        val entity = targetEntity()
        val result = when (action) {
            TerminalAction.INSTALL_MACHINE -> (entity as? MachineOwner)?.let {
                if (MachineInstallation.insert(it, carried.read(), player)) "" else "machine_rejected"
            } ?: "invalid_device"
            TerminalAction.REMOVE_MACHINE, TerminalAction.QUICK_REMOVE_MACHINE -> (entity as? MachineOwner)?.let {
                MachineRemoval.remove(it, player, carried, target, action == TerminalAction.QUICK_REMOVE_MACHINE)
            } ?: "invalid_device"
            // cycleMode returning false or nothing both map to "invalid_device".
            TerminalAction.INTERFACE_MODE -> (entity as? ExternalInterfaceBlockEntity)?.cycleMode()?.let {
                if (it) "" else "invalid_device"
            } ?: "invalid_device"
            // Drive and hardware actions pass both row and target so ServerHardwareSession can
            // address a slot or a specific item.
            TerminalAction.INSTALL_HARDWARE, TerminalAction.REMOVE_HARDWARE,
            TerminalAction.TRANSPORT_DRIVE, TerminalAction.EVACUATE_DRIVE -> (entity as? ServerBlockEntity)
                ?.let { ServerHardwareSession.handle(it, player, carried, action, row, target) }
                ?: "invalid_device"
            TerminalAction.INSTALL_MODULE, TerminalAction.REMOVE_MODULE -> (entity as? IndustrialMachineBlockEntity)
                ?.let { ManufacturingModuleSession.handle(it, player, carried, action, target) }
                ?: "invalid_device"
            else -> "invalid_device"
        }
        refresh(true)
        return result
    }

    /**
     * Returns null when the position has no node entity or no wireless card installed; the final
     * flag is true only when the card's anchor resolves to an identity among the network's
     * controllers, and false when there is no network.
     */
    private fun wireless(): WirelessReadout? {
        val owner = level.getBlockEntity(position) as? NexusNodeBlockEntity ?: return null
        val card = WirelessSockets.installed(owner) ?: return null
        val network = level.getData(NexusAttachments.topology).networkAt(position)
        return WirelessReadout(
            card.range, card.anchor, card.dimension,
            network?.controllers.orEmpty().contains(CoreStorageData.get(level.server).identities.resolve(card.anchor)),
        )
    }

    /**
     * Local sessions yield at most the server at their own position; global sessions yield nothing
     * unless the terminal's network is ONLINE, which makes targetEntity fall back to the terminal
     * itself.
     */
    private fun servers(): List<ServerBlockEntity> {
        val origin = level.getBlockEntity(position)
        if (!global) return listOfNotNull(origin as? ServerBlockEntity)
        val topology = level.getData(NexusAttachments.topology)
        val network = topology.networkAt(position)?.takeIf { it.state == NetworkState.ONLINE } ?: return emptyList()
        return network.nodes.mapNotNull(topology::entity).filterIsInstance<ServerBlockEntity>()
            .sortedWith(TerminalDeviceServerOrder())
    }

    /**
     * Keeps the remembered server when it is still listed, otherwise falls to the first server and
     * remembers that one; with no servers the selection is cleared and the block entity at the
     * session's own position is used.
     */
    private fun targetEntity(servers: List<ServerBlockEntity> = this.servers()): BlockEntity? {
        return (servers.firstOrNull { it.networkId == selectedServer } ?: servers.firstOrNull())
            ?.also { selected -> selectedServer = selected.networkId }
            ?: run {
                selectedServer = null
                level.getBlockEntity(position)
            }
    }

    private fun same(next: DeviceReadout, previous: DeviceReadout?): Boolean {
        previous ?: return false
        // Item stacks have no value equality, so they are blanked here and compared by content below.
        val nextCore = next.copy(
            machines = emptyList(),
            module = null,
            server = next.server?.copy(items = emptyList()),
        )
        val previousCore = previous.copy(
            machines = emptyList(),
            module = null,
            server = previous.server?.copy(items = emptyList()),
        )
        // Cheap check on every plain field first; only when those match are the item-carrying
        // parts compared.
        if (nextCore != previousCore) return false
        // A missing next module matches only a missing previous one, while slot and machine lists
        // must agree in size and, pairwise in order, by ItemStack.matches, with machines also
        // matching on id and busy.
        return (next.module?.same(previous.module) ?: (previous.module == null)) &&
            (next.server?.items ?: emptyList()).let { nextSlots ->
                val previousSlots = previous.server?.items ?: emptyList()
                nextSlots.size == previousSlots.size &&
                    nextSlots.zip(previousSlots).all { ItemStack.matches(it.first, it.second) }
            } && next.machines.size == previous.machines.size &&
            next.machines.zip(previous.machines).all { (a, b) -> a.id == b.id && a.busy == b.busy && ItemStack.matches(a.item, b.item) }
    }
}
