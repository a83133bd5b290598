// Stand-in for Mekanism 10.7.19 mekanism.common.capabilities.Capabilities: only the members this project calls.
package mekanism.common.capabilities;

import mekanism.api.chemical.IChemicalHandler;
import net.minecraft.resources.ResourceLocation;

public class Capabilities {
    public static final MultiTypeCapability<IChemicalHandler> CHEMICAL =
            new MultiTypeCapability<>(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"), IChemicalHandler.class);

    private Capabilities() {
    }
}
