// Stand-in for Ponder 1.0 net.createmod.ponder.api.registration.SharedTextRegistrationHelper: only the members this project calls.
package net.createmod.ponder.api.registration;

public interface SharedTextRegistrationHelper {
    void registerSharedText(String key, String en);
}
