// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.platform.InputConstants: only the members this project calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
}
