package dev.caltalin.integration.mekanism

import mekanism.api.Upgrade

class MekanismAuxiliaryMachineOwnerEquipmentInlinedSortedByClosure<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValuesBy(a as Upgrade, b as Upgrade) { it.ordinal }
}
