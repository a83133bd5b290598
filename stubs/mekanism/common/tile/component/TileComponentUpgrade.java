// Stand-in for Mekanism 10.7.19 mekanism.common.tile.component.TileComponentUpgrade: only the members this project calls.
package mekanism.common.tile.component;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import mekanism.api.Upgrade;

/** The upgrades a machine supports and how many of each are installed. */
public class TileComponentUpgrade {
    private final Set<Upgrade> supported;
    private final Map<Upgrade, Integer> installed = new EnumMap<>(Upgrade.class);

    public TileComponentUpgrade(Set<Upgrade> supported) {
        this.supported = supported;
    }

    public Set<Upgrade> getSupportedTypes() {
        return supported;
    }

    public int getUpgrades(Upgrade upgrade) {
        return installed.getOrDefault(upgrade, 0);
    }

    /** Installs up to [count] of the upgrade within its maximum; returns how many went in. */
    public int addUpgrades(Upgrade upgrade, int count) {
        if (!supported.contains(upgrade)) return 0;
        int added = Math.min(count, upgrade.getMax() - getUpgrades(upgrade));
        installed.put(upgrade, getUpgrades(upgrade) + added);
        return added;
    }
}
