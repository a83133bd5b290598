package dev.caltalin.infrastructure.tank

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.integration.mekanism.NexusChemicalTankHandler
import net.minecraft.network.chat.Component
import net.neoforged.fml.ModList
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.event.level.BlockEvent

object NexusTankAccess {
    val storage = NexusResourceStorageAdapter { level, position, _ -> LoadedBlockAccess.entity(level, position) as? NexusTankBlockEntity }
    fun register(event: RegisterCapabilitiesEvent) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, NexusBlockEntities.tank.get()) { tank, _ -> if (tank.kind == TankKind.FLUID) tank.fluids else null }
        if (ModList.get().isLoaded("mekanism")) NexusChemicalTankHandler.register(event)
    }
    fun breaking(event: BlockEvent.BreakEvent) { val tank = event.level.getBlockEntity(event.pos) as? NexusTankBlockEntity ?: return; if (tank.stored != null || tank.blocked) { event.isCanceled = true; event.player.displayClientMessage(Component.translatable(if (tank.blocked) "gui.nexus_storage.protection.unavailable" else "gui.nexus_storage.tank.empty_before_break"), true) } }
}
