/*
 * Charges a server's energy each tick and banks compute as credit, which dispatch spends one
 * operation at a time. tick must run before dispatch, because dispatch needs the powered flag set
 * by that tick.
 */
package dev.caltalin.domain.hardware

/**
 * A complete data server keeps a credit of prepaid work against its hardware capacity. Requirements
 * can therefore be consumed across several ticks.
 */
class ServerCompute(credit: Long = 0) {
    init { require(credit >= 0) }

    var credit: Long = credit
        private set
    var powered: Boolean = false
        private set

    fun tick(
        spec: ServerSpecification,
        active: Boolean,
        availableEnergy: Long,
    ): HardwarePower {
        require(availableEnergy >= 0)
        powered = false
        if (!spec.complete || spec.supplyPower < spec.idlePower) return HardwarePower(false, 0)
        // Credit is capped at 64 operations. With cost 10 and credit 600, 40 is left to buy, so at
        // most 40 compute is drawn.
        val needed = Math.multiplyExact(spec.operationCost, 64)
            .minus(credit)
            .coerceAtLeast(0)
        val capacity = if (active) spec.availableComputePower.coerceAtMost(needed) else 0L
        val consumed = Math.addExact(spec.idlePower, capacity)
        // With too little energy, credit stays unchanged and the server is unpowered. Going
        // inactive clears credit.
        if (availableEnergy < consumed) return HardwarePower(false, 0)
        credit = if (active) {
            val maximum = Math.multiplyExact(spec.operationCost, 64)
            Math.addExact(credit, capacity).coerceAtMost(maximum)
        } else {
            0
        }
        powered = true
        return HardwarePower(true, consumed)
    }

    fun dispatch(spec: ServerSpecification): Boolean {
        if (!powered || credit < spec.operationCost) return false
        credit -= spec.operationCost
        return true
    }
}
