// Stand-in for Minecraft 1.21.1 net.minecraft.client.sounds.SoundManager: only the members this project calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Nothing is heard; the sounds played are kept for the host. */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    /** For the host: the sounds played so far. */
    public List<SoundInstance> played() {
        return played;
    }
}
