// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.PipeBlock: only the members this project calls.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class PipeBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    /**
     * Iteration order is unspecified with Map.copyOf, unlike Minecraft, whose map keeps Direction
     * order.
     */
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.copyOf(new EnumMap<>(Map.of(
        Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH,
        Direction.WEST, WEST, Direction.UP, UP, Direction.DOWN, DOWN)));

    protected PipeBlock(float apothem, BlockBehaviour.Properties properties) {
        // Ignores apothem, unlike Minecraft, which builds shapes from it.
        super(properties);
    }
}
