/*
 * Shows a system toast for network notices from the server, at most one per second, replacing any
 * toast with the same identity.
 */
package dev.caltalin.presentation.client

import dev.caltalin.infrastructure.network.NetworkNotice
import dev.caltalin.infrastructure.network.NetworkNoticePayload
import net.minecraft.Util
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.components.toasts.SystemToast
import net.minecraft.network.chat.Component

object NetworkNotifications {
    // Shared identity so a new notice replaces the one currently shown.
    private val identity = SystemToast.SystemToastId(5_000L)
    /**
     * Long.MIN_VALUE means nothing has been shown yet, so the first notice always passes.
     */
    private var lastShown = Long.MIN_VALUE

    fun show(payload: NetworkNoticePayload) {
        val now = Util.getMillis()
        // Notices within 1000 ms of the last shown one are dropped, not queued, and lastShown
        // stays unchanged.
        if (lastShown != Long.MIN_VALUE && now - lastShown < 1_000L) return
        lastShown = now
        val minecraft = Minecraft.getInstance()
        // The current toast is hidden first so the new one appears at once.
        minecraft.toasts.getToast(SystemToast::class.java, identity)?.forceHide()
        minecraft.toasts.addToast(
            when (payload.notice) {
                NetworkNotice.MERGE_REFUSED -> SystemToast.multiline(
                    minecraft,
                    identity,
                    Component.translatable("gui.nexus_storage.controller.merge_title"),
                    Component.translatable("gui.nexus_storage.controller.merge_refused")
                )
            }
        )
    }
}
