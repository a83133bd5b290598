/*
 * Lists the part kinds that HardwareDefinition checks its fields against.
 */
package dev.caltalin.api.hardware

enum class HardwareKind { MOTHERBOARD, CPU, RAM, DRIVE, NIC, PSU, EXPANSION }
