package dev.caltalin.domain.network

/** State of a network, given by how many Controllers it contains. */
public enum class NetworkState {
    ONLINE,
    NO_CONTROLLER,
    CONTROLLER_CONFLICT,
}
