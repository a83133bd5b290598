/*
 * Names six network permissions, from READ through ADMINISTER.
 */
package dev.caltalin.domain.network

enum class NetworkPermission { READ, DEPOSIT, WITHDRAW, CRAFT, CONFIGURE, ADMINISTER }
