// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.material.Fluids: only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new EmptyFluid());
    /**
     * Only getBucket is defined; the game registers full water and lava classes plus flowing
     * forms.
     */
    public static final Fluid WATER = register("water", new Fluid() {
        @Override
        public Item getBucket() {
            return Items.WATER_BUCKET;
        }
    });
    public static final Fluid LAVA = register("lava", new Fluid() {
        @Override
        public Item getBucket() {
            return Items.LAVA_BUCKET;
        }
    });

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }
}
