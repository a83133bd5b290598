// Stand-in for NeoForge 21.1 net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent: only the members this project calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) capability.providers.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> blockEntityType,
            ICapabilityProvider<? super BE, C, T> provider) {
        // Filed by block entity type and filtered on each query, where NeoForge registers the
        // provider for every block the type is valid for.
        capability.blockEntityProviders.computeIfAbsent(blockEntityType, type -> new ArrayList<>()).add((level, pos, state, blockEntity, context) ->
                blockEntity == null || blockEntity.getType() != blockEntityType ? null : provider.getCapability((BE) blockEntity, context));
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) capability.providers.computeIfAbsent(item.asItem(), i -> new ArrayList<>()).add(provider);
    }
}
