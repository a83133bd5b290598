// Stand-in for Minecraft 1.21.1 net.minecraft.network.syncher.EntityDataAccessor: only the members this project calls.
package net.minecraft.network.syncher;

/** A key of an entity's synched data, with the value it holds until set. */
public record EntityDataAccessor<T>(int id, T defaultValue) {
}
