/*
 * A positive amount of one resource; the Int constructor widens to Long before the check.
 */
package dev.caltalin.api.resource

public data class ResourceStack(public val key: ResourceKey, public val amount: Long) {
    public constructor(key: ResourceKey, amount: Int) : this(key, amount.toLong())

    init {
        require(amount > 0L) { "Resource amount must be positive" }
    }
}
