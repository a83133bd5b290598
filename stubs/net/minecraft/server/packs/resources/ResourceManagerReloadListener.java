// Stand-in for Minecraft 1.21.1 net.minecraft.server.packs.resources.ResourceManagerReloadListener: only the members this project calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {
    /**
     * Unlike Minecraft's, extends no PreparableReloadListener.
     */
    void onResourceManagerReload(ResourceManager resourceManager);
}
