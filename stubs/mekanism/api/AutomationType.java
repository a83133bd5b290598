// Stand-in for Mekanism 10.7.19 mekanism.api.AutomationType: only the members this project calls.
package mekanism.api;

public enum AutomationType {
    EXTERNAL,
    INTERNAL,
    MANUAL
}
