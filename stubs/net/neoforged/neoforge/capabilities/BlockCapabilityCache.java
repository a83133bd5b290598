// Stand-in for NeoForge 21.1 net.neoforged.neoforge.capabilities.BlockCapabilityCache: only the members this project calls.
package net.neoforged.neoforge.capabilities;

import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Keeps the capability found at a position until the level invalidates capabilities there. */
public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final BooleanSupplier isValid;
    private boolean cacheValid;
    private T cachedCap;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable invalidationListener) {
        this.capability = capability;
        this.level = level;
        this.pos = pos.immutable();
        this.context = context;
        this.isValid = isValid;
        level.registerCapabilityListener(this.pos, () -> {
            if (!isValid.getAsBoolean()) return false;
            cacheValid = false;
            invalidationListener.run();
            return true;
        });
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable invalidationListener) {
        return new BlockCapabilityCache<>(capability, level, pos, context, isValid, invalidationListener);
    }

    public T getCapability() {
        if (!isValid.getAsBoolean()) return null;
        if (!cacheValid) {
            cachedCap = level.isLoaded(pos) ? level.getCapability(capability, pos, context) : null;
            cacheValid = true;
        }
        return cachedCap;
    }
}
