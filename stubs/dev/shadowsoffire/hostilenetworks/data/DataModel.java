// Stand-in for Hostile Neural Networks 6.5.1 dev.shadowsoffire.hostilenetworks.data.DataModel: only the members this project calls.
package dev.shadowsoffire.hostilenetworks.data;

import dev.shadowsoffire.hostilenetworks.HostileNetworks;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A mob's data model: its prediction item and what the loot fabricator can make of a prediction. */
public final class DataModel {
    private final ResourceLocation id;
    private final List<ItemStack> fabDrops;

    public DataModel(ResourceLocation id, List<ItemStack> fabDrops) {
        this.id = id;
        this.fabDrops = fabDrops;
    }

    /** A prediction of this model: the prediction item naming the model. */
    public ItemStack getPredictionDrop() {
        ItemStack stack = new ItemStack(HostileNetworks.PREDICTION);
        stack.set(HostileNetworks.DATA_MODEL, id);
        return stack;
    }

    public List<ItemStack> fabDrops() {
        return fabDrops;
    }
}
