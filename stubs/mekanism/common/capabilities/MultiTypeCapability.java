// Stand-in for Mekanism 10.7.19 mekanism.common.capabilities.MultiTypeCapability: only the members this project calls.
package mekanism.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;

public class MultiTypeCapability<HANDLER> {
    private final BlockCapability<HANDLER, Direction> block;
    private final ItemCapability<HANDLER, Void> item;

    public MultiTypeCapability(ResourceLocation name, Class<HANDLER> handlerClass) {
        this.block = BlockCapability.createSided(name, handlerClass);
        this.item = ItemCapability.createVoid(name, handlerClass);
    }

    public BlockCapability<HANDLER, Direction> block() {
        return block;
    }

    public ItemCapability<HANDLER, Void> item() {
        return item;
    }
}
