package dev.caltalin.api.resource

public data class ResourceStack(public val key: ResourceKey, public val amount: Long) {
    init {
        require(amount > 0L) { "Resource amount must be positive" }
    }
}
