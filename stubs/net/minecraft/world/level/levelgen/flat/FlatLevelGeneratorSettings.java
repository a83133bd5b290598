// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings: only the members this project calls.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public class FlatLevelGeneratorSettings {
    private final Holder<Biome> biome;
    private final List<BlockState> layers;

    /** Layers are the block states from the bottom of the world upwards. */
    public FlatLevelGeneratorSettings(Holder<Biome> biome, List<BlockState> layers) {
        this.biome = biome;
        this.layers = List.copyOf(layers);
    }

    public Holder<Biome> getBiome() {
        return biome;
    }

    public List<BlockState> getLayers() {
        return layers;
    }
}
