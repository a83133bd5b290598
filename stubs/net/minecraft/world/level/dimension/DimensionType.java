// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.dimension.DimensionType: only the members this project calls.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import java.util.OptionalLong;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean natural, int minY, int height) {
    /** The folder of a dimension inside the world folder (the overworld uses the world folder itself). */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path worldFolder) {
        if (dimension == Level.OVERWORLD) return worldFolder;
        if (dimension == Level.END) return worldFolder.resolve("DIM1");
        if (dimension == Level.NETHER) return worldFolder.resolve("DIM-1");
        return worldFolder.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
    }

    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }

    public float timeOfDay(long dayTime) {
        double fraction = fixedTime.orElse(dayTime) / 24000.0 - 0.25;
        fraction -= Math.floor(fraction);
        double eased = 0.5 - Math.cos(fraction * Math.PI) / 2.0;
        return (float) (fraction * 2.0 + eased) / 3.0F;
    }
}
