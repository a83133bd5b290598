// Stand-in for Ponder 1.0 net.createmod.ponder.api.scene.Selection: only the members this project calls.
package net.createmod.ponder.api.scene;

/** A set of cells of the scene. */
public interface Selection {
}
