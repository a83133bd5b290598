// Stand-in for Minecraft 1.21.1 net.minecraft.client.sounds.SoundManager: only the members this project calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Nothing is heard here. */
public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
