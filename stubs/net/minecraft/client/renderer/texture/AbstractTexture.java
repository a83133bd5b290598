// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.AbstractTexture: only the members this project calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    public void bind() {
    }

    @Override
    public void close() {
    }
}
