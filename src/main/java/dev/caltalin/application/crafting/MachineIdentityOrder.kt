package dev.caltalin.application.crafting

import dev.caltalin.api.production.ProductionMachine

/** Orders machines by identity, so that lanes are handed out in the same order every tick. */
internal class MachineIdentityOrder : Comparator<ProductionMachine> {
    /**
     * Ascending by id, so the same set of machines always sorts alike.
     */
    override fun compare(a: ProductionMachine, b: ProductionMachine): Int = compareValues(a.id, b.id)
}
