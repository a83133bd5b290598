// Stand-in for Minecraft 1.21.1 net.minecraft.client.Options: only the members this project calls.
package net.minecraft.client;

/** The client's options at their defaults: automatic GUI scale, English. */
public class Options {
    public String languageCode = "en_us";
    public final KeyMapping keyInventory = new KeyMapping(org.lwjgl.glfw.GLFW.GLFW_KEY_E);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
    private final OptionInstance<Boolean> forceUnicodeFont = new OptionInstance<>(false);

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Boolean> forceUnicodeFont() {
        return forceUnicodeFont;
    }
}
