// Stand-in for Ponder 1.0 net.createmod.ponder.api.registration.MultiSceneBuilder: only the members this project calls.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

/** Adds a scene, its schematic and tags, to each component the helper named. */
public interface MultiSceneBuilder {
    MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags);
}
