// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.EntityRenderersEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Keeps the block entity renderer providers by type (world rendering is not modelled). */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities = new LinkedHashMap<>();

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            blockEntities.put(type, provider);
        }

        /** For the host: the providers registered. */
        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities() {
            return blockEntities;
        }
    }
}
