// Stand-in for Ponder 1.0 net.createmod.ponder.api.element.TextElementBuilder: only the members this project calls.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.PonderPalette;
import net.minecraft.world.phys.Vec3;

public interface TextElementBuilder {
    TextElementBuilder colored(PonderPalette color);

    TextElementBuilder pointAt(Vec3 vec);

    TextElementBuilder sharedText(String key);

    TextElementBuilder placeNearTarget();

    TextElementBuilder attachKeyFrame();
}
