// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider: only the members this project calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final net.minecraft.client.gui.Font font;

        public Context(net.minecraft.client.gui.Font font) {
            this.font = font;
        }

        public net.minecraft.client.gui.Font getFont() {
            return font;
        }
    }
}
