// Stand-in for Minecraft 1.21.1 net.minecraft.client.model.geom.EntityModelSet: only the members this project calls.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
