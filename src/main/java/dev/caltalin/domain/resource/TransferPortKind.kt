/*
 * Port roles that TransferFilter.accepts handles differently when deciding what passes.
 */
package dev.caltalin.domain.resource

enum class TransferPortKind { IMPORTER, EXPORTER, EXTERNAL_STORAGE }
