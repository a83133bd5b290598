// Stand-in for Minecraft 1.21.1 net.minecraft.util.StringRepresentable: only the members this project calls.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
