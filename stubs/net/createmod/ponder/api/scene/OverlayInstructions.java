// Stand-in for Ponder 1.0 net.createmod.ponder.api.scene.OverlayInstructions: only the members this project calls.
package net.createmod.ponder.api.scene;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.minecraft.world.phys.Vec3;

public interface OverlayInstructions {
    TextElementBuilder showText(int duration);

    void showOutline(PonderPalette color, Object slot, Selection selection, int duration);

    InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration);

    void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration);
}
