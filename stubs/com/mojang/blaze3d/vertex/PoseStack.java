// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.PoseStack: only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;

/** A stack of transforms, kept so that drawn positions can be read back. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f(), new org.joml.Matrix3f()));
    }

    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(poses.getLast().pose), new org.joml.Matrix3f(poses.getLast().normal)));
    }

    public void popPose() {
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    /**
     * Only the position matrix is multiplied here, while Minecraft also updates the normal matrix
     * whenever the matrix is not a pure translation.
     */
    public void mulPose(Matrix4f pose) {
        poses.getLast().pose.mul(pose);
    }

    public void mulPose(org.joml.Quaternionf rotation) {
        poses.getLast().pose.rotate(rotation);
        poses.getLast().normal.rotate(rotation);
    }

    public void scale(float x, float y, float z) {
        poses.getLast().pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) poses.getLast().normal.scale(-1);
        } else {
            poses.getLast().normal.scale(1 / x, 1 / y, 1 / z);
        }
    }

    public static final class Pose {
        final Matrix4f pose;
        final org.joml.Matrix3f normal;

        Pose(Matrix4f pose, org.joml.Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public org.joml.Matrix3f normal() {
            return normal;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
