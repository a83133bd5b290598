// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.SoundType: only the members this project calls.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType DEEPSLATE = new SoundType(1.0F, 1.0F);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);

    public final float volume;
    public final float pitch;

    /**
     * Carries no sound events, unlike Minecraft's SoundType.
     */
    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }
}
