// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.properties.IntegerProperty: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IntegerProperty extends Property<Integer> {
    public final int min;
    public final int max;
    private final List<Integer> values;

    private IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        if (min < 0 || max <= min) throw new IllegalArgumentException("Invalid range for " + name + ": " + min + ".." + max);
        this.min = min;
        this.max = max;
        List<Integer> all = new ArrayList<>();
        for (int value = min; value <= max; value++) all.add(value);
        this.values = Collections.unmodifiableList(all);
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public List<Integer> getPossibleValues() {
        return values;
    }
}
