// Stand-in for Mekanism 10.7.19 mekanism.common.util.UpgradeUtils: only the members this project calls.
package mekanism.common.util;

import java.util.Locale;
import mekanism.api.Upgrade;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class UpgradeUtils {
    private UpgradeUtils() {
    }

    public static ItemStack getStack(Upgrade upgrade) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("mekanism", "upgrade_" + upgrade.name().toLowerCase(Locale.ROOT))));
    }
}
