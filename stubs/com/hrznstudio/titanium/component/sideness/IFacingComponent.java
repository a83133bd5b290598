// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.component.sideness.IFacingComponent: only the members this project calls.
package com.hrznstudio.titanium.component.sideness;

import java.util.Map;
import net.minecraft.core.Direction;

/** A component with a transfer mode per side (the stand-in machines' components have none: nothing moves by itself). */
public interface IFacingComponent {
    Map<Direction, FaceMode> getFacingModes();

    enum FaceMode {
        PUSH,
        PULL
    }
}
