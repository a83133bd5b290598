/*
 * Orders Mekanism upgrades by enum declaration order, earliest first.
 */
package dev.caltalin.integration.mekanism

import mekanism.api.Upgrade

class MekanismUpgradeOrder : java.util.Comparator<Upgrade> {
    override fun compare(a: Upgrade, b: Upgrade): Int = compareValuesBy(a, b) { it.ordinal }
}
