// Stand-in for DataFixerUpper com.mojang.serialization.Lifecycle: only the members this project calls.
package com.mojang.serialization;

public class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle();

    public static Lifecycle stable() {
        return STABLE;
    }
}
