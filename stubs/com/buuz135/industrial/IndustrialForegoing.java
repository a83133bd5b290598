// Stand-in for Industrial Foregoing 1.21-3.6.39 com.buuz135.industrial.IndustrialForegoing: only the members this project calls.
package com.buuz135.industrial;

import com.buuz135.industrial.module.ModuleCore;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** The mod as the loader constructs it: its content registers, its machines take energy from cables. */
public class IndustrialForegoing {
    public IndustrialForegoing(IEventBus modBus) {
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> {
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModuleCore.DISSOLUTION_CHAMBER, (tile, side) -> tile.getEnergyStorage());
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModuleCore.LATEX_PROCESSING_UNIT, (tile, side) -> tile.getEnergyStorage());
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModuleCore.RESOURCEFUL_FURNACE, (tile, side) -> tile.getEnergyStorage());
        });
    }
}
