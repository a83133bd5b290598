// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.fluid.TitaniumFluidInstance: only the members this project calls.
package com.hrznstudio.titanium.fluid;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;

/** A mod fluid, registered under the mod's namespace. */
public class TitaniumFluidInstance {
    private final Fluid source;

    public TitaniumFluidInstance(String namespace, String name) {
        source = Registry.register(BuiltInRegistries.FLUID, ResourceLocation.fromNamespaceAndPath(namespace, name), new Fluid() {
            @Override
            public Item getBucket() {
                return Items.AIR;
            }
        });
    }

    public Supplier<Fluid> getSourceFluid() {
        return () -> source;
    }
}
