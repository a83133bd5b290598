// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.chunk.storage.ChunkSerializer: only the members this project calls.
package net.minecraft.world.level.chunk.storage;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Chunk NBT: position, "block_entities" (full metadata, as vanilla) and the non-air states as a plain
 * "block_states" list of {pos: [x, y, z], state: {Name, Properties}} (instead of vanilla's paletted sections).
 */
public class ChunkSerializer {
    static {
        // Vanilla blocks and block entity types must be registered before saved names are looked up.
        java.util.Objects.requireNonNull(Blocks.AIR);
        java.util.Objects.requireNonNull(BlockEntityType.FURNACE);
    }

    public static CompoundTag write(ServerLevel level, ChunkAccess chunk) {
        HolderLookup.Provider registries = level.registryAccess();
        ChunkPos pos = chunk.getPos();
        CompoundTag tag = NbtUtils.addCurrentDataVersion(new CompoundTag());
        tag.putInt("xPos", pos.x);
        // Only a LevelChunk has its states written; any other ChunkAccess gets an empty list,
        // whereas the game writes the sections of every chunk.
        tag.putInt("yPos", chunk.getMinBuildHeight() >> 4);
        tag.putInt("zPos", pos.z);
        // Status is always written as full here, while the game writes the chunk's actual status.
        tag.putString("Status", "minecraft:full");
        tag.putLong("LastUpdate", level.getGameTime());
        ListTag states = new ListTag();
        if (chunk instanceof LevelChunk levelChunk) {
            for (Map.Entry<BlockPos, BlockState> entry : levelChunk.getBlockStates().entrySet()) {
                CompoundTag block = new CompoundTag();
                BlockPos at = entry.getKey();
                block.putIntArray("pos", new int[] {at.getX(), at.getY(), at.getZ()});
                block.put("state", writeState(entry.getValue()));
                states.add(block);
            }
        }
        tag.put("block_states", states);
        ListTag blockEntities = new ListTag();
        for (BlockPos at : chunk.getBlockEntitiesPos()) {
            BlockEntity blockEntity = chunk.getBlockEntity(at);
            if (blockEntity != null) blockEntities.add(blockEntity.saveWithFullMetadata(registries));
        }
        tag.put("block_entities", blockEntities);
        return tag;
    }

    /** Rebuilds a chunk (not yet in the level) from its saved tag. */
    public static LevelChunk read(ServerLevel level, ChunkPos pos, CompoundTag tag) {
        LevelChunk chunk = new LevelChunk(level, pos);
        ListTag states = tag.getList("block_states", Tag.TAG_COMPOUND);
        for (int i = 0; i < states.size(); i++) {
            CompoundTag block = states.getCompound(i);
            int[] at = block.getIntArray("pos");
            BlockState state = readState(block.getCompound("state"));
            if (state != null) chunk.restoreBlockState(new BlockPos(at[0], at[1], at[2]), state);
        }
        ListTag blockEntities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag saved = blockEntities.getCompound(i);
            BlockPos at = new BlockPos(saved.getInt("x"), saved.getInt("y"), saved.getInt("z"));
            // Block entities are built at once here; the game keeps their tags pending and creates
            // them later from the loaded chunk.
            BlockEntity blockEntity = BlockEntity.loadStatic(at, chunk.getBlockState(at), saved, level.registryAccess());
            if (blockEntity != null) chunk.restoreBlockEntity(blockEntity);
        }
        chunk.setUnsaved(false);
        return chunk;
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), name(property, value)));
            tag.put("Properties", properties);
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property property, Comparable value) {
        return property.getName(value);
    }

    private static BlockState readState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) return null;
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String key : properties.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(key);
            if (property != null) state = withValue(state, property, properties.getString(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        for (T value : property.getPossibleValues()) {
            if (property.getName(value).equals(name)) return state.setValue(property, value);
        }
        return state;
    }
}
