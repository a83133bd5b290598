// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.TextureManager: only the members this project calls.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** The registered textures by id; releasing one closes it. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) {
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
