// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.alchemy.Potions: only the members this project calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Potions {
    /**
     * Only water and awkward exist in this stub; Minecraft registers many more.
     */
    public static final Holder<Potion> WATER = register("water");
    public static final Holder<Potion> AWKWARD = register("awkward");

    private static Holder<Potion> register(String name) {
        Potion potion = Registry.register(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(name), new Potion());
        return BuiltInRegistries.POTION.wrapAsHolder(potion);
    }
}
