// Stand-in for Minecraft 1.21.1 net.minecraft.client.MouseHandler: only the members this project (and the host) calls.
package net.minecraft.client;

/** The mouse cursor's position in window pixels; the host sets it where a drag ends. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** For the host: the cursor moved to x y in window pixels. */
    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
