// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.api.io.IOMode: only the members this project calls.
package com.enderio.enderio.api.io;

/** What a machine's side does with neighbouring inventories by itself. */
public enum IOMode {
    NONE(false, false),
    PUSH(true, false),
    PULL(false, true),
    BOTH(true, true);

    private final boolean push;
    private final boolean pull;

    IOMode(boolean push, boolean pull) {
        this.push = push;
        this.pull = pull;
    }

    public boolean canPush() {
        return push;
    }

    public boolean canPull() {
        return pull;
    }
}
