// Stand-in for NeoForge 21.1 net.neoforged.neoforge.capabilities.CapabilityHooks: only the members the host example calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.items.VanillaHopperItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

/** NeoForge's own item handlers for the vanilla containers and fluid handlers for the buckets, registered on the RegisterCapabilitiesEvent. */
public final class CapabilityHooks {
    private CapabilityHooks() {
    }

    /**
     * This registers only part of NeoForge's vanilla providers; the real method also covers
     * further blocks, entity inventories and more items.
     */
    public static void registerVanillaProviders(RegisterCapabilitiesEvent event) {
        // Only the plain chest gets this provider here, while NeoForge registers the same provider
        // for the trapped chest as well.
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, blockEntity, side) -> {
            Container container = ChestBlock.getContainer((ChestBlock) state.getBlock(), state, level, pos, true);
            return container == null ? null : new InvWrapper(container);
        }, Blocks.CHEST);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.FURNACE,
                (container, side) -> side == null ? new InvWrapper(container) : new SidedInvWrapper(container, side));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.BLAST_FURNACE,
                (container, side) -> side == null ? new InvWrapper(container) : new SidedInvWrapper(container, side));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.SMOKER,
                (container, side) -> side == null ? new InvWrapper(container) : new SidedInvWrapper(container, side));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.BREWING_STAND,
                (container, side) -> side == null ? new InvWrapper(container) : new SidedInvWrapper(container, side));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.SHULKER_BOX,
                (container, side) -> side == null ? new InvWrapper(container) : new SidedInvWrapper(container, side));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.HOPPER, (hopper, side) -> new VanillaHopperItemHandler(hopper));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.BARREL, (container, side) -> new InvWrapper(container));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.DISPENSER, (container, side) -> new InvWrapper(container));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.DROPPER, (container, side) -> new InvWrapper(container));
        for (Item item : BuiltInRegistries.ITEM) {
            if (item.getClass() == BucketItem.class) {
                event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new FluidBucketWrapper(stack), item);
            }
        }
    }
}
