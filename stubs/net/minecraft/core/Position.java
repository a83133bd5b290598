// Stand-in for Minecraft 1.21.1 net.minecraft.core.Position: only the members this project calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
