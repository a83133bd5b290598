// Stand-in for Ponder 1.0 net.createmod.ponder.api.scene.PonderStoryBoard: only the members this project calls.
package net.createmod.ponder.api.scene;

/** Writes one scene's instructions. */
@FunctionalInterface
public interface PonderStoryBoard {
    void program(SceneBuilder scene, SceneBuildingUtil util);
}
