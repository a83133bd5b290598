// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.LevelRenderer: only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /** The twelve edges of the box, two vertices each. */
    public static void renderLineBox(PoseStack poses, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        for (int a = 0; a < 2; a++) for (int b = 0; b < 2; b++) {
            line(poses, consumer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
            line(poses, consumer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
            line(poses, consumer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
        }
    }

    private static void line(PoseStack poses, VertexConsumer consumer, double x1, double y1, double z1, double x2, double y2, double z2,
            float red, float green, float blue, float alpha) {
        int color = (int) (alpha * 255) << 24 | (int) (red * 255) << 16 | (int) (green * 255) << 8 | (int) (blue * 255);
        // No normal is set in this stub; Minecraft gives each line vertex a normal along its edge.
        consumer.addVertex(poses.last(), (float) x1, (float) y1, (float) z1).setColor(color);
        consumer.addVertex(poses.last(), (float) x2, (float) y2, (float) z2).setColor(color);
    }
}
