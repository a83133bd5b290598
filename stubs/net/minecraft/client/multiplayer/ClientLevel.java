// Stand-in for Minecraft 1.21.1 net.minecraft.client.multiplayer.ClientLevel: only the members this project calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/** The client's copy of a level; a host that needs one supplies the level parts. */
public abstract class ClientLevel extends Level {
    protected ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess) {
        super(dimension, dimensionType, registryAccess, true);
    }
}
