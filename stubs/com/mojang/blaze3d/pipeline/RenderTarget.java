// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.pipeline.RenderTarget: only the members this project calls.
package com.mojang.blaze3d.pipeline;

/** A framebuffer; one at a time is bound for writing, none once it is unbound. */
public abstract class RenderTarget {
    protected static RenderTarget writing;

    public void bindWrite(boolean setViewport) {
        writing = this;
    }

    public void unbindWrite() {
        writing = null;
    }
}
