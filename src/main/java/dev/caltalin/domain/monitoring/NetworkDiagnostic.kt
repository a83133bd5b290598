/*
 * Holds one usage reading, which is constrained when anything waits or usage reaches a nonzero
 * capacity.
 */
package dev.caltalin.domain.monitoring

data class NetworkDiagnostic(
    val kind: DiagnosticKind,
    val used: Long,
    val capacity: Long,
    val waiting: Int = 0,
) {
    init { require(used >= 0 && capacity >= 0 && waiting >= 0) }
    val constrained: Boolean get() = waiting > 0 || capacity > 0 && used >= capacity
}
