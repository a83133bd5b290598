// Stand-in for Brigadier com.mojang.brigadier.ImmutableStringReader: only the members this project calls.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();
}
