// Stand-in for Brigadier com.mojang.brigadier.Message: only the members this project calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
