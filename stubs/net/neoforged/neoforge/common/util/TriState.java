// Stand-in for NeoForge 21.1 net.neoforged.neoforge.common.util.TriState: only the members this project calls.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
