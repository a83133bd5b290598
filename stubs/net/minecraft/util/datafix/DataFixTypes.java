// Stand-in for Minecraft 1.21.1 net.minecraft.util.datafix.DataFixTypes: only the members this project calls.
package net.minecraft.util.datafix;

/** Kinds of saved data a data fixer upgrades; stand-ins never upgrade, so only the names exist. */
public enum DataFixTypes {
    LEVEL, PLAYER, CHUNK, ENTITY_CHUNK, SAVED_DATA_COMMAND_STORAGE, SAVED_DATA_MAP_DATA, SAVED_DATA_RAIDS
}
