// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.entity.EntityRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
}
