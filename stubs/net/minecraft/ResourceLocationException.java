// Stand-in for Minecraft 1.21.1 net.minecraft.ResourceLocationException: only the members this project calls.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
