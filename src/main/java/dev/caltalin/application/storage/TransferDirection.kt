/*
 * Selects which of a port's channel lists a transfer draws on.
 */
package dev.caltalin.application.storage

enum class TransferDirection { READ, WRITE }
