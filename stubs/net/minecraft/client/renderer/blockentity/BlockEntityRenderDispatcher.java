// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: only the members this project calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The block entity renderers by type, as created from the registered providers. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public void setRenderers(Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers) {
        this.renderers.clear();
        this.renderers.putAll(renderers);
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E entity) {
        return (BlockEntityRenderer<E>) renderers.get(entity.getType());
    }

    public <E extends BlockEntity> boolean renderItem(E entity, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        BlockEntityRenderer<E> renderer = getRenderer(entity);
        if (renderer == null) return true;
        // A renderer that throws lets the exception out as it is, unlike Minecraft, which wraps it
        // in a crash report naming the block entity.
        renderer.render(entity, 0.0F, poses, buffers, light, overlay);
        return false;
    }
}
