// Stand-in for Ponder 1.0 net.createmod.ponder.api.registration.TagBuilder: only the members this project calls.
package net.createmod.ponder.api.registration;

import net.minecraft.world.level.ItemLike;

public interface TagBuilder {
    TagBuilder title(String title);

    TagBuilder description(String description);

    TagBuilder item(ItemLike item);

    TagBuilder addToIndex();

    void register();
}
