// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.TextureManager: only the members this project calls.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** The registered textures by id; releasing one closes it. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();

    /** Loads the texture from the client's resources, as Minecraft does when it is registered. */
    public void register(ResourceLocation id, AbstractTexture texture) {
        try {
            texture.load(net.minecraft.client.Minecraft.getInstance().getResourceManager());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Failed to load texture " + id, e);
        }
        AbstractTexture previous = textures.put(id, texture);
        if (previous != null && previous != texture) previous.close();
    }

    public void release(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    /** For the host: the textures registered now. */
    public Map<ResourceLocation, AbstractTexture> textures() {
        return Map.copyOf(textures);
    }
}
