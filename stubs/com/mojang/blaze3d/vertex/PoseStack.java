// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.PoseStack: only the members this project calls.
package com.mojang.blaze3d.vertex;

/** Rendering is not modelled: the transforms are ignored. */
public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(double x, double y, double z) {
    }

    public void scale(float x, float y, float z) {
    }
}
