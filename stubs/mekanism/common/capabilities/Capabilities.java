// Stand-in for Mekanism 10.7.19 mekanism.common.capabilities.Capabilities: only the members this project calls.
package mekanism.common.capabilities;

import mekanism.api.chemical.IChemicalHandler;
import mekanism.api.heat.IHeatHandler;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.minecraft.resources.ResourceLocation;

public class Capabilities {
    public static final MultiTypeCapability<IChemicalHandler> CHEMICAL =
            new MultiTypeCapability<>(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"), IChemicalHandler.class);
    public static final BlockCapability<IHeatHandler, Direction> HEAT =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("mekanism", "heat_handler"), IHeatHandler.class);

    private Capabilities() {
    }
}
