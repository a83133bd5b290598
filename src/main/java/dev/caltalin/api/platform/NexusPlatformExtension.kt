package dev.caltalin.api.platform

/** Entry point for cross-mod platform capabilities. */
interface NexusPlatformExtension {
    /** Registers this extension's adapters. */
    fun registerPlatform(registrar: NexusPlatformRegistrar)
}
