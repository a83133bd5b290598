// Stand-in for Minecraft 1.21.1 net.minecraft.client.resources.model.ModelResourceLocation: only the members this project calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
}
