// Stand-in for Minecraft 1.21.1 net.minecraft.core.DefaultedRegistry: only the members this project calls.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
