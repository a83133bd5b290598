// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.RenderLevelStageEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted at each stage of drawing the level. */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;

    public RenderLevelStageEvent(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    public enum Stage {
        AFTER_ENTITIES, AFTER_BLOCK_ENTITIES
    }
}
