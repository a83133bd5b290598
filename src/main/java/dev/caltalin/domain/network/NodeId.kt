/*
 * Wraps a node identifier string and rejects blank values at construction.
 */
package dev.caltalin.domain.network

@JvmInline
value class NodeId(val value: String) {
    init {
        require(value.isNotBlank())
    }
}
