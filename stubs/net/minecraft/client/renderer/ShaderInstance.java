// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.ShaderInstance: only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** A core shader by name; there is no GL context, so nothing is compiled. */
public class ShaderInstance implements AutoCloseable {
    private final ResourceLocation name;

    /** Reads the shader's definition, shaders/core/<name>.json, and its two programs, as Minecraft does before compiling them. */
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws java.io.IOException {
        this.name = name;
        var resources = (net.minecraft.server.packs.resources.ResourceManager) provider;
        com.google.gson.JsonObject definition;
        try (var reader = resources.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "shaders/core/" + name.getPath() + ".json")).openAsReader()) {
            definition = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (String program : new String[] {"vertex", "fragment"}) {
            ResourceLocation id = ResourceLocation.parse(definition.get(program).getAsString());
            resources.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + (program.equals("vertex") ? ".vsh" : ".fsh")));
        }
    }

    private final java.util.Map<String, com.mojang.blaze3d.shaders.Uniform> uniforms = new java.util.HashMap<>();

    public String getName() {
        return name.toString();
    }

    /** There is no GL program; 0 is no program, as in GL. */
    public int getId() {
        return 0;
    }

    public com.mojang.blaze3d.shaders.Uniform safeGetUniform(String uniform) {
        return uniforms.computeIfAbsent(uniform, key -> new com.mojang.blaze3d.shaders.Uniform());
    }

    public void setDefaultUniforms(com.mojang.blaze3d.vertex.VertexFormat.Mode mode, org.joml.Matrix4f modelView, org.joml.Matrix4f projection,
            com.mojang.blaze3d.platform.Window window) {
    }

    public void apply() {
    }

    public void clear() {
    }

    @Override
    public void close() {
    }
}
