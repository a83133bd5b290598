// Stand-in for Hostile Neural Networks 6.5.1 dev.shadowsoffire.hostilenetworks.item.DataModelItem: only the members this project calls.
package dev.shadowsoffire.hostilenetworks.item;

import dev.shadowsoffire.hostilenetworks.HostileNetworks;
import dev.shadowsoffire.hostilenetworks.data.DataModel;
import dev.shadowsoffire.hostilenetworks.data.DataModelRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;
import net.minecraft.world.item.ItemStack;

public class DataModelItem {
    /** The data model the stack names (its hostilenetworks:data_model component); unbound when it names none or an unknown one. */
    public static DynamicHolder<DataModel> getStoredModel(ItemStack stack) {
        return DataModelRegistry.INSTANCE.holder(stack.get(HostileNetworks.DATA_MODEL));
    }
}
