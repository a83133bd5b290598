// Stand-in for Mekanism 10.7.19 mekanism.common.lib.transmitter.TransmissionType: only the members this project calls.
package mekanism.common.lib.transmitter;

public enum TransmissionType {
    ENERGY,
    FLUID,
    CHEMICAL,
    ITEM,
    HEAT
}
