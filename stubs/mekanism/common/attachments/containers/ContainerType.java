// Stand-in for Mekanism 10.7.19 mekanism.common.attachments.containers.ContainerType: only the members this project calls.
package mekanism.common.attachments.containers;

public enum ContainerType {
    ITEM,
    FLUID,
    CHEMICAL,
    ENERGY,
    HEAT
}
