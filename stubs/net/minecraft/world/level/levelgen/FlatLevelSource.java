// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.levelgen.FlatLevelSource: only the members this project calls.
package net.minecraft.world.level.levelgen;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class FlatLevelSource extends ChunkGenerator {
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings settings() {
        return settings;
    }

    /**
     * Takes only a LevelChunk, where the game's version takes blender, random state, structures
     * and a ChunkAccess and returns a future.
     */
    @Override
    public void fillFromNoise(LevelChunk chunk) {
        List<BlockState> layers = settings.getLayers();
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        for (int layer = 0; layer < layers.size(); layer++) {
            BlockState state = layers.get(layer);
            if (state == null || state.isAir()) continue;
            int y = chunk.getMinBuildHeight() + layer;
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) chunk.restoreBlockState(new BlockPos(minX + x, y, minZ + z), state);
            }
        }
    }
}
