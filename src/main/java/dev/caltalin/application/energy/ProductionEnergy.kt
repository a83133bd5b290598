/*
 * Energy source for production; NONE accepts only requests for zero energy and throws on a
 * negative amount.
 */
package dev.caltalin.application.energy

interface ProductionEnergy {
    fun consume(amount: Long): Boolean

    companion object {
        val NONE: ProductionEnergy = object : ProductionEnergy {
            override fun consume(amount: Long): Boolean = amount.also { require(it >= 0) } == 0L
        }
    }
}
