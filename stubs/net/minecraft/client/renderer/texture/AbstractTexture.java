// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.AbstractTexture: only the members this project calls.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    /** The GL texture's name; here 0 (no texture) unless a subclass names one, e.g. a framebuffer's colour texture. */
    protected int id;

    public int getId() {
        // Unlike the game, this makes no GL texture on first call.
        return id;
    }

    public void load(ResourceManager resources) throws IOException {
    }

    public void setFilter(boolean blur, boolean mipmap) {
    }

    public void bind() {
    }

    @Override
    public void close() {
    }
}
