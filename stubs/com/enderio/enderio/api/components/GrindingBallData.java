// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.api.components.GrindingBallData: only the members this project calls.
package com.enderio.enderio.api.components;

/** A grinding ball's multipliers; IDENTITY when no ball is fitted. */
public record GrindingBallData(float outputMultiplier, float bonusMultiplier) {
    public static final GrindingBallData IDENTITY = new GrindingBallData(1F, 1F);

    public boolean isIdentity() {
        return equals(IDENTITY);
    }
}
