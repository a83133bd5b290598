// Stand-in for Ponder 1.0 net.createmod.ponder.api.scene.WorldInstructions: only the members this project calls.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Changes the scene's own world: its blocks, block entities and entities. */
public interface WorldInstructions {
    void showSection(Selection selection, Direction fadeInDirection);

    void setBlock(BlockPos pos, BlockState state, boolean spawnParticles);

    void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles);

    <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> entityCallBack);

    void modifyBlockEntityNBT(Selection selection, Class<? extends BlockEntity> type, Consumer<CompoundTag> consumer);

    ElementLink<EntityElement> createEntity(Function<Level, Entity> factory);

    ElementLink<EntityElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack);

    void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> entityCallBack);
}
