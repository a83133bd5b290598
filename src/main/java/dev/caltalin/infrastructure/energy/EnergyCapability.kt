/*
 * Adapts an EnergyOwner's energy record to NeoForge's IEnergyStorage and registers the mod's block
 * energy capabilities. Transfers both ways are capped by the configured transfer rate. Committed
 * transfers are also logged on the record at the current game time. Queries report zero or false
 * when there is no record, and Long values are clamped to fit the Int API.
 */
package dev.caltalin.infrastructure.energy

import dev.caltalin.infrastructure.block.EnergyOwner
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.solar.SolarFootprint
import dev.caltalin.infrastructure.solar.SolarPartBlock

import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.IBlockCapabilityProvider
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.energy.IEnergyStorage

/**
 * Exposes the energy buffer of an [EnergyOwner] as a NeoForge energy storage, capping each
 * transfer at the configured energy transfer rate.
 */
class EnergyCapability(private val core: EnergyOwner) : IEnergyStorage {

    override fun receiveEnergy(toReceive: Int, simulate: Boolean): Int {
        // A request of zero or less, or a missing record, yields 0 without touching any buffer.
        if (toReceive <= 0) return 0
        val power = core.energyRecord() ?: return 0
        // The cap applies before the buffer sees the request: with a rate of 1000, a request of
        // 5000 offers only 1000.
        val accepted = power.energy.receive(
            minOf(toReceive, NexusServerConfig.energyTransfer.get().toInt()).toLong(),
            simulate,
        )
        // Only committed, non-empty transfers are logged, and requireNotNull throws
        // IllegalArgumentException if the owner has no level then.
        if (!simulate && accepted > 0) {
            power.atTick(requireNotNull(core.resourceLevel).gameTime)
            power.received(accepted)
        }
        return accepted.toInt()
    }

    override fun extractEnergy(toExtract: Int, simulate: Boolean): Int {
        if (toExtract <= 0) return 0
        val power = core.energyRecord() ?: return 0
        val delivered = power.energy.extract(
            minOf(toExtract, NexusServerConfig.energyTransfer.get().toInt()).toLong(),
            simulate,
        )
        // Same logging as receiveEnergy, recorded as consumption instead.
        if (!simulate && delivered > 0) {
            power.atTick(requireNotNull(core.resourceLevel).gameTime)
            power.consumed(delivered)
        }
        return delivered.toInt()
    }

    /**
     * A buffer above Int.MAX_VALUE reports Int.MAX_VALUE.
     */
    override fun getEnergyStored(): Int =
        (core.energyRecord()?.energy?.stored ?: 0L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    override fun getMaxEnergyStored(): Int =
        (core.energyRecord()?.energy?.capacity ?: 0L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    override fun canExtract(): Boolean = core.energyRecord() != null

    override fun canReceive(): Boolean = core.energyRecord() != null

    companion object {
        fun register(event: RegisterCapabilitiesEvent) {
            event.registerBlock(
                Capabilities.EnergyStorage.BLOCK,
                IBlockCapabilityProvider { level, position, state, _, face ->
                    // Solar parts forward to the generator at the root of their footprint.
                    val footprint = SolarFootprint.entity(level, SolarPartBlock.root(position, state))
                        ?: return@IBlockCapabilityProvider null
                    // A part whose root has no footprint entity exposes nothing; otherwise both
                    // the face and the queried part position are forwarded.
                    footprint.capability(face, position)
                },
                NexusBlocks.solarPart.get(),
            )
            event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                NexusBlockEntities.solarGenerator.get(),
            ) { panel, face -> panel.capability(face) }
            // Node entities that are not controllers expose no capability.
            event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                NexusBlockEntities.node.get(),
            ) { node, encodedFace -> (node as? NetworkControllerBlockEntity)?.capability(encodedFace) }
            // The creative source returns one capability regardless of face.
            event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                NexusBlockEntities.creativeEnergySource.get(),
            ) { source, _ -> source.capability }
        }
    }
}
