// Stand-in for Ponder 1.0 net.createmod.ponder.api.scene.SceneBuildingUtil: only the members this project calls.
package net.createmod.ponder.api.scene;

public interface SceneBuildingUtil {
    SelectionUtil select();
}
