// Stand-in for Minecraft 1.21.1 net.minecraft.sounds.SoundEvent: only the members this project calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) {
        this.location = location;
    }
}
