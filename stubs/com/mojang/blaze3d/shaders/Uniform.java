// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.shaders.Uniform: only the members this project calls.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** A shader uniform: keeps the values last set. */
public class Uniform {
    private float[] values = new float[0];

    public void set(float x) {
        values = new float[] {x};
    }

    public void set(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    public void set(float x, float y, float z, float w) {
        values = new float[] {x, y, z, w};
    }

    public void set(int x, int y) {
        values = new float[] {x, y};
    }

    public void set(Matrix3f matrix) {
        values = matrix.get(new float[9]);
    }

    public void set(Matrix4f matrix) {
        values = matrix.get(new float[16]);
    }
}
