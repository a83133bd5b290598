// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions: only the members this project calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid's textures and tint on the client: NeoForge's own for the vanilla fluids (the still sprite, water tinted blue). */
public interface IClientFluidTypeExtensions {
    ResourceLocation getStillTexture(FluidStack stack);

    int getTintColor(FluidStack stack);

    static IClientFluidTypeExtensions of(Fluid fluid) {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(fluid);
        String still = id.getPath().replace("flowing_", "") + "_still";
        return new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture(FluidStack stack) {
                return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + still);
            }

            @Override
            public int getTintColor(FluidStack stack) {
                return id.getPath().contains("water") ? 0xFF3F76E4 : 0xFFFFFFFF;
            }
        };
    }
}
