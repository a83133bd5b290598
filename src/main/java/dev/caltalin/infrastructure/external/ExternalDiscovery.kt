/*
 * Collects what can be reached through the block an external interface faces: item inventories, a
 * physical machine, a fluid tank and other capability storage, each gated by the interface's mode.
 * Work for that neighbour runs inside a try, so an exception becomes a "discovery_failed" issue
 * rather than escaping. Findings and issues are gathered in local lists, then de-duplicated and
 * sorted before being wrapped in an ExternalDiscoveryResult.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.domain.machine.ExternalInterfaceMode
import dev.caltalin.infrastructure.block.ExternalInterfaceBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.machine.NativePhysicalMachine
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.neoforged.neoforge.capabilities.Capabilities

object ExternalDiscovery {
    fun inspect(node: ExternalInterfaceBlockEntity): ExternalDiscoveryResult {
        // Levels that are not server levels yield an empty result before any state is read.
        val level = node.level as? ServerLevel ?: return ExternalDiscoveryResult(emptyList(), emptyList(), emptyList())
        val inventories = mutableListOf<NativeExternalInventory>()
        val machines = mutableListOf<NativePhysicalMachine>()
        val tanks = mutableListOf<ExternalFluidStorage>()
        val resources = mutableListOf<ExternalCapabilityStorage>()
        val issues = mutableListOf<ExternalIssue>()
        val configurationProblem = node.configurationProblem
        // A configuration problem stops discovery and yields one issue keyed by the interface's
        // own position, not the neighbour's; this check runs before the removal check.
        if (configurationProblem != null) return ExternalDiscoveryResult(emptyList(), emptyList(), listOf(ExternalIssue("${level.dimension().location()}|${node.blockPos.asLong()}", "configuration_unknown")))
        if (node.isRemoved) return ExternalDiscoveryResult(emptyList(), emptyList(), emptyList())
        // Only the facing direction is scanned; inside the loop, return@forEach skips just that
        // neighbour rather than leaving inspect.
        listOf(node.blockState.getValue(BlockStateProperties.FACING)).forEach { direction ->
            val position = node.blockPos.relative(direction)
            // Chunk coordinates are block x and z shifted right by 4, so x = 37 gives chunk 2;
            // neighbours in unloaded chunks are skipped.
            if (!level.chunkSource.hasChunk(position.x shr 4, position.z shr 4)) return@forEach
            val address = "${level.dimension().location()}|${position.asLong()}"
            try {
                val blockEntity = LoadedBlockAccess.entity(level, position) ?: return@forEach
                if (blockEntity is NexusNodeBlockEntity) return@forEach
                // Lookups use direction.opposite, the neighbour's face touching the interface.
                // MACHINE mode skips storage and STORAGE skips the machine; any other mode
                // discovers both.
                val physicalStorage = if (node.mode != ExternalInterfaceMode.MACHINE) NativeExternalInventory.discover(level, position, direction.opposite) else emptyList()
                val machine = if (node.mode != ExternalInterfaceMode.STORAGE) NativePhysicalMachine.discover(level, position) else null
                val fluidStorage = if (node.mode != ExternalInterfaceMode.MACHINE) PlatformStorageAdapters.discover(level, position, direction.opposite) else null
                val resourceStorage = if (node.mode != ExternalInterfaceMode.MACHINE) PlatformStorageAdapters.resources(level, position, direction.opposite) else emptyList()
                resources += resourceStorage
                if (fluidStorage != null) tanks += fluidStorage
                inventories += physicalStorage
                if (machine != null) machines += machine
                machine?.port?.configurationProblem()?.let { issues += ExternalIssue(address, "physical_configuration", it) }
                // Nothing was adapted, yet an item or fluid handler is present on that face, so
                // the block is reported as unavailable under the current mode.
                if (physicalStorage.isEmpty() && fluidStorage == null && resourceStorage.isEmpty() && machine == null && (level.getData(NexusAttachments.capabilityQueries).get(Capabilities.ItemHandler.BLOCK, position, direction.opposite) != null || level.getData(NexusAttachments.capabilityQueries).get(Capabilities.FluidHandler.BLOCK, position, direction.opposite) != null)) {
                    issues += ExternalIssue(address, "adapter_unavailable", node.mode.name)
                }
            } catch (failure: Exception) {
                issues += ExternalIssue(address, "discovery_failed", describe(failure))
            }
        }
        // Duplicates keep their first occurrence; resources are keyed by address and resource
        // type, so one block can supply several resource kinds.
        return ExternalDiscoveryResult(
            inventories.distinctBy { it.address }.sortedBy { it.address },
            machines.distinctBy { it.id }.sortedBy { it.id },
            issues.distinct(),
            tanks.distinctBy { it.address }.sortedBy { it.address },
            resources.distinctBy { it.address to it.resourceType }.sortedBy { it.address },
        )
    }

    /**
     * A null message becomes empty, and the text is cut to 256 characters.
     */
    fun describe(failure: Exception): String = "${failure.javaClass.simpleName}: ${failure.message.orEmpty()}".take(256)
}
