/*
 * Five orderings a terminal listing can be sorted by.
 */
package dev.caltalin.infrastructure.network

enum class TerminalSort { NAME, QUANTITY, CRAFTABLE, MOD, TYPE }
