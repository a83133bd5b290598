// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: only the members this project calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
