// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.NbtOps: only the members this project calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        // Picks the tag type from the boxed class, falling back to DoubleTag; Minecraft's NbtOps
        // makes a DoubleTag from every number here.
        if (value instanceof Byte b) {
            return ByteTag.valueOf(b);
        }
        if (value instanceof Short s) {
            return ShortTag.valueOf(s);
        }
        if (value instanceof Integer i) {
            return IntTag.valueOf(i);
        }
        if (value instanceof Long l) {
            return LongTag.valueOf(l);
        }
        if (value instanceof Float f) {
            return FloatTag.valueOf(f);
        }
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        // Always builds a ListTag; Minecraft's NbtOps builds an array tag for a stream of only
        // bytes, ints or longs and wraps mixed element types in compounds.
        ListTag list = new ListTag();
        input.forEach(list::add);
        return list;
    }

    @Override
    public Tag createIntList(IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(pair -> tag.put(pair.getFirst().getAsString(), pair.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag numeric ? DataResult.success(numeric.getAsNumber()) : DataResult.error(() -> "Not a number");
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.getAsString()) : DataResult.error(() -> "Not a string");
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream());
        }
        if (input instanceof ByteArrayTag array) {
            Stream.Builder<Tag> values = Stream.builder();
            for (byte value : array.getAsArray()) {
                values.add(ByteTag.valueOf(value));
            }
            return DataResult.success(values.build());
        }
        if (input instanceof IntArrayTag array) {
            return DataResult.success(Arrays.stream(array.getAsArray()).mapToObj(IntTag::valueOf));
        }
        if (input instanceof LongArrayTag array) {
            return DataResult.success(Arrays.stream(array.getAsArray()).mapToObj(LongTag::valueOf));
        }
        return DataResult.error(() -> "Not a list");
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag compound) {
            return DataResult.success(compound.getAllKeys().stream().map(key -> Pair.of((Tag) StringTag.valueOf(key), compound.get(key))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        // Numbers go to createNumeric and byte or long arrays to createList; Minecraft calls the
        // typed creators such as createInt, createByteList and createLongList.
        if (input instanceof CompoundTag) {
            return outOps.createMap(getMapValues(input).getOrThrow()
                .map(pair -> Pair.of(outOps.createString(pair.getFirst().getAsString()), convertTo(outOps, pair.getSecond()))));
        }
        if (input instanceof StringTag) {
            return outOps.createString(input.getAsString());
        }
        if (input instanceof NumericTag numeric) {
            return outOps.createNumeric(numeric.getAsNumber());
        }
        if (input instanceof EndTag) {
            return outOps.empty();
        }
        if (input instanceof IntArrayTag array) {
            return outOps.createIntList(Arrays.stream(array.getAsArray()));
        }
        return outOps.createList(getStream(input).getOrThrow().map(element -> convertTo(outOps, element)));
    }
}
