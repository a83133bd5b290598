// Stand-in for Minecraft 1.21.1 net.minecraft.util.valueproviders.IntProvider: only the members this project calls.
package net.minecraft.util.valueproviders;

public abstract class IntProvider {
}
