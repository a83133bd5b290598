// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerPlayerGameMode: only the members this project calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** How a server player breaks and uses blocks and items, with the NeoForge events vanilla fires on the way. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        gameModeForPlayer = gameType;
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    /** Breaks the block as the player: BreakEvent, playerWillDestroy, removal, then drops unless creative. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        // Unlike Minecraft, this stub does not ask the held item whether it may break the block
        // (in Minecraft a sword in creative cannot). It also does not damage the tool, add
        // exhaustion or award the mined stat.
        if (state.isAir() || gameModeForPlayer.isBlockPlacingRestricted()) return false;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState destroyed = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (isCreative()) return true;
        ItemStack tool = player.getMainHandItem().copy();
        // Drops come from dropResources whatever the tool. Minecraft drops only when the block can
        // be harvested with the held item, and does so through playerDestroy.
        if (removed) Block.dropResources(destroyed, level, pos, blockEntity, player, tool);
        return true;
    }

    /** Right click on a block: RightClickBlock, onItemUseFirst, the block's useItemOn / useWithoutItem, then the item's useOn. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitResult);
        NeoForge.EVENT_BUS.post(event);
        // A canceled RightClickBlock always gives FAIL here. Minecraft returns the event's
        // cancellation result instead.
        if (event.isCanceled()) return InteractionResult.FAIL;
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        if (event.getUseItem() != TriState.FALSE && !stack.isEmpty()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean hasItems = !player.getMainHandItem().isEmpty() || !player.getItemInHand(InteractionHand.OFF_HAND).isEmpty();
        // Sneaking skips the block's use whenever either hand holds something. This stub ignores
        // the items' doesSneakBypassUse, which Minecraft checks, and it checks no item cooldown.
        boolean bypassBlock = player.isShiftKeyDown() && hasItems;
        if (!bypassBlock) {
            ItemInteractionResult itemResult = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
            InteractionResult result = itemResult.result();
            if (result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME) return result;
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = state.useWithoutItem(level, player, hitResult);
                if (blockResult == InteractionResult.SUCCESS || blockResult == InteractionResult.CONSUME) return blockResult;
            }
        }
        if (stack.isEmpty() || event.getUseItem() == TriState.FALSE) return InteractionResult.PASS;
        if (isCreative()) {
            int count = stack.getCount();
            InteractionResult result = placeItem(stack, context);
            stack.setCount(count);
            return result;
        }
        return placeItem(stack, context);
    }

    /** NeoForge's onPlaceItemIntoWorld: a block the item places fires EntityPlaceEvent; canceled, block and stack are restored. */
    private InteractionResult placeItem(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        BlockSnapshot snapshot = BlockSnapshot.create(level, new BlockPlaceContext(context).getClickedPos());
        int count = stack.getCount();
        InteractionResult result = stack.getItem().useOn(context);
        if (snapshot.getCurrentState() == snapshot.getState()) return result;
        BlockState against = level.getBlockState(context.getClickedPos().relative(context.getClickedFace().getOpposite()));
        BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(snapshot, against, player);
        NeoForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) return result;
        snapshot.restore();
        stack.setCount(count);
        return InteractionResult.FAIL;
    }

    /** Right click in the air with the stack in hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // No RightClickItem event is posted and no item cooldown is checked here, unlike Minecraft
        // with NeoForge, where either can stop the use.
        if (gameModeForPlayer == GameType.SPECTATOR || stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> holder = stack.getItem().use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result != stack) player.setItemInHand(hand, result);
        if (isCreative() && result == stack) stack.setCount(count);
        if (result.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return holder.getResult();
    }
}
