// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.screens.inventory.InventoryScreen: only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen {
    /** Draws the entity posed for a GUI; here its kind is recorded where it stands. */
    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale, Vector3f translation, Quaternionf pose,
            Quaternionf cameraOrientation, LivingEntity entity) {
        graphics.drawn.add(new GuiGraphics.Drawn("entity", Math.round(x), Math.round(y), BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString()));
    }
}
