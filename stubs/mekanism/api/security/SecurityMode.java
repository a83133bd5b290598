// Stand-in for Mekanism 10.7.19 mekanism.api.security.SecurityMode: only the members this project calls.
package mekanism.api.security;

public enum SecurityMode {
    PUBLIC,
    PRIVATE,
    TRUSTED
}
