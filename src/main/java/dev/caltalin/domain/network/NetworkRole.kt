/*
 * Member roles, from widest to narrowest grant in NetworkPolicy.permits.
 */
package dev.caltalin.domain.network

public enum class NetworkRole { OPERATOR, CONTRIBUTOR, OBSERVER }
