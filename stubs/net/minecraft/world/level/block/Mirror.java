// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.Mirror: only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE(null), LEFT_RIGHT(Direction.Axis.Z), FRONT_BACK(Direction.Axis.X);

    private final Direction.Axis inverted;

    Mirror(Direction.Axis inverted) {
        this.inverted = inverted;
    }

    public Direction mirror(Direction direction) {
        return direction.getAxis() == inverted ? direction.getOpposite() : direction;
    }

    public Rotation getRotation(Direction facing) {
        return facing.getAxis() == inverted ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
