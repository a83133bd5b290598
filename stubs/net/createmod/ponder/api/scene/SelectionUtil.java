// Stand-in for Ponder 1.0 net.createmod.ponder.api.scene.SelectionUtil: only the members this project calls.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public interface SelectionUtil {
    Selection position(BlockPos pos);
}
