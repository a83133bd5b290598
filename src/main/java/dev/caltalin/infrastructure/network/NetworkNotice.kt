package dev.caltalin.infrastructure.network

/** Notices the server shows a player as a toast. */
enum class NetworkNotice { MERGE_REFUSED }
