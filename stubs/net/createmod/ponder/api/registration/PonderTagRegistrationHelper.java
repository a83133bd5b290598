// Stand-in for Ponder 1.0 net.createmod.ponder.api.registration.PonderTagRegistrationHelper: only the members this project calls.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface PonderTagRegistrationHelper<T> {
    TagBuilder registerTag(String id);

    void addTagToComponent(T component, ResourceLocation tag);
}
