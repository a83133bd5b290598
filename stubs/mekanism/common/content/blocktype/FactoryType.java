// Stand-in for Mekanism 10.7.19 mekanism.common.content.blocktype.FactoryType: only the members this project calls.
package mekanism.common.content.blocktype;

public enum FactoryType {
    SMELTING,
    ENRICHING,
    CRUSHING,
    COMPRESSING,
    COMBINING,
    PURIFYING,
    INJECTING,
    INFUSING,
    SAWING
}
