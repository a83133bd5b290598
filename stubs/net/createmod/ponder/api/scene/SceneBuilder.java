// Stand-in for Ponder 1.0 net.createmod.ponder.api.scene.SceneBuilder: only the members this project calls.
package net.createmod.ponder.api.scene;

/** Adds a scene's instructions in order; idle waits the ticks given before the next ones. */
public interface SceneBuilder {
    OverlayInstructions overlay();

    WorldInstructions world();

    void title(String sceneId, String title);

    void configureBasePlate(int xOffset, int zOffset, int basePlateSize);

    void showBasePlate();

    void idle(int ticks);

    void markAsFinished();

    void rotateCameraY(float degrees);

    void scaleSceneView(float factor);
}
