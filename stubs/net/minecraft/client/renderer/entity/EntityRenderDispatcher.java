// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.entity.EntityRenderDispatcher: only the members this project calls.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

/** Keeps the camera orientation that entity rendering faces. */
public class EntityRenderDispatcher {
    private Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    public void overrideCameraOrientation(Quaternionf orientation) {
        cameraOrientation = orientation;
    }
}
