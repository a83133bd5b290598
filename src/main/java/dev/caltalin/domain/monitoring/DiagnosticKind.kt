/*
 * Enumerates the eight categories used as each NetworkDiagnostic's kind.
 */
package dev.caltalin.domain.monitoring

enum class DiagnosticKind { CPU, RAM, CAPACITY, DRIVE, NIC, ENERGY, MACHINES, MATERIALS }
