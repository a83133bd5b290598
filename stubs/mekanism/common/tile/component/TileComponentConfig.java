// Stand-in for Mekanism 10.7.19 mekanism.common.tile.component.TileComponentConfig: only the members this project calls.
package mekanism.common.tile.component;

import java.util.EnumMap;
import java.util.Map;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.component.config.ConfigInfo;

/** The side configuration of the transmission types a machine has. */
public class TileComponentConfig {
    private final Map<TransmissionType, ConfigInfo> configs = new EnumMap<>(TransmissionType.class);

    public TileComponentConfig(TransmissionType... types) {
        for (TransmissionType type : types) configs.put(type, new ConfigInfo());
    }

    public ConfigInfo getConfig(TransmissionType type) {
        return configs.get(type);
    }
}
