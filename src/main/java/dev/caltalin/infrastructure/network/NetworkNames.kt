package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NetworkIdentity
import net.minecraft.network.chat.Component

/** Display names of network identities: the custom name, or the creator's default name with its ordinal. */
object NetworkNames {
    fun display(identity: NetworkIdentity): Component = identity.customName?.let { Component.literal(it) }
        ?: default(identity.creator, identity.ordinal)

    // The plain texts a default name renders as; a custom name may not take one of them.
    fun defaultNames(creator: String, ordinal: Int): Set<String> = setOf(default(creator, ordinal).string)

    private fun default(creator: String, ordinal: Int): Component =
        Component.translatable("gui.nexus_storage.controller.default_name", creator)
            .append(if (ordinal > 1) " $ordinal" else "")
}
