// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.CookingBookCategory: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import java.util.Locale;

public enum CookingBookCategory {
    FOOD,
    BLOCKS,
    MISC;

    public static final Codec<CookingBookCategory> CODEC = Codec.STRING.xmap(
        name -> valueOf(name.toUpperCase(Locale.ROOT)), category -> category.name().toLowerCase(Locale.ROOT));
}
