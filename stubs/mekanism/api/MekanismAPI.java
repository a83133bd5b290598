// Stand-in for Mekanism 10.7.19 mekanism.api.MekanismAPI: only the members this project calls.
package mekanism.api;

import com.mojang.serialization.Lifecycle;
import mekanism.api.chemical.Chemical;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MekanismAPI {
    /** Defaulted to mekanism:empty, as in Mekanism: an unknown id gives the empty chemical. */
    public static final Registry<Chemical> CHEMICAL_REGISTRY = new DefaultedMappedRegistry<>("mekanism:empty",
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical")), Lifecycle.stable(), false);
    public static final Chemical EMPTY_CHEMICAL = Registry.register(CHEMICAL_REGISTRY,
            ResourceLocation.fromNamespaceAndPath("mekanism", "empty"),
            new Chemical(ResourceLocation.fromNamespaceAndPath("mekanism", "empty"), 0xFFFFFF, false));

    private MekanismAPI() {
    }
}
