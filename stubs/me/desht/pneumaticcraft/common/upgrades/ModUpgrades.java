// Stand-in for PneumaticCraft: Repressurized 8.2.23 me.desht.pneumaticcraft.common.upgrades.ModUpgrades: only the members this project calls.
package me.desht.pneumaticcraft.common.upgrades;

import java.util.function.Supplier;
import me.desht.pneumaticcraft.api.upgrade.PNCUpgrade;

public final class ModUpgrades {
    private static final PNCUpgrade DISPENSER_UPGRADE = new PNCUpgrade();
    public static final Supplier<PNCUpgrade> DISPENSER = () -> DISPENSER_UPGRADE;

    private ModUpgrades() {
    }
}
