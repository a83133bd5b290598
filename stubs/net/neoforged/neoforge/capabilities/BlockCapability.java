// Stand-in for NeoForge 21.1 net.neoforged.neoforge.capabilities.BlockCapability: only the members this project calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> CAPABILITIES = new HashMap<>();
    final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new IdentityHashMap<>();
    final Map<BlockEntityType<?>, List<IBlockCapabilityProvider<T, C>>> blockEntityProviders = new IdentityHashMap<>();

    private BlockCapability() {
    }

    /** Capabilities are interned by name: creating one twice gives the same instance. */
    @SuppressWarnings("unchecked")
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) CAPABILITIES.computeIfAbsent(name, n -> new BlockCapability<>());
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    /** Asks the providers registered for the block, then those for its block entity type; the first non-null answer wins. */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (blockEntity == null) {
            if (state == null) state = level.getBlockState(pos);
            if (state.hasBlockEntity()) blockEntity = level.getBlockEntity(pos);
        } else if (state == null) {
            state = blockEntity.getBlockState();
        }
        // Block providers are always tried before block-entity providers, whatever the
        // registration order; NeoForge keeps both in one per-block list in registration order.
        List<IBlockCapabilityProvider<T, C>> candidates = new ArrayList<>(providers.getOrDefault(state.getBlock(), List.of()));
        if (blockEntity != null) candidates.addAll(blockEntityProviders.getOrDefault(blockEntity.getType(), List.of()));
        for (IBlockCapabilityProvider<T, C> provider : candidates) {
            T result = provider.getCapability(level, pos, state, blockEntity, context);
            if (result != null) return result;
        }
        return null;
    }
}
