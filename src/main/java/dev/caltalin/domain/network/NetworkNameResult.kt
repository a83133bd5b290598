/*
 * Rename outcomes: done, bad name, name held elsewhere, or identity missing or retired.
 */
package dev.caltalin.domain.network

enum class NetworkNameResult { RENAMED, INVALID, TAKEN, MISSING }
