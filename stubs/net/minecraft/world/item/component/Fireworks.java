// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.component.Fireworks: only the members this project calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

// The explosions of firework stars are not modelled in this stand-in; a rocket keeps its flight duration.
public record Fireworks(int flightDuration) {
    public static final Codec<Fireworks> CODEC = Codec.intRange(0, 255).optionalFieldOf("flight_duration", 0).codec()
        .xmap(Fireworks::new, Fireworks::flightDuration);
}
