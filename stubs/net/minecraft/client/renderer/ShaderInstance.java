// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.ShaderInstance: only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** A core shader by name; there is no GL context, so nothing is compiled. */
public class ShaderInstance implements AutoCloseable {
    private final ResourceLocation name;

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) {
        this.name = name;
    }

    @Override
    public void close() {
    }
}
