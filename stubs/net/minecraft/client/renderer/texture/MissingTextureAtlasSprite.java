// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.MissingTextureAtlasSprite: only the members this project calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class MissingTextureAtlasSprite {
    private static final ResourceLocation LOCATION = ResourceLocation.withDefaultNamespace("missingno");

    public static ResourceLocation getLocation() {
        return LOCATION;
    }
}
