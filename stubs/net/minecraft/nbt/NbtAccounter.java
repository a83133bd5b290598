// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.NbtAccounter: only the members this project calls.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) {
        if (usage + bytes > quota) {
            // This stub throws a plain RuntimeException, where Minecraft throws
            // NbtAccounterException.
            throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " + " + bytes + " bytes where max allowed: " + quota);
        }
        usage += bytes;
    }
}
