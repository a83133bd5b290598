/*
 * Decides whether the storage or crafting terminal hides its content behind a status message, and
 * picks the translation key suffix for that message. A listed hardware fault replaces the generic
 * unavailable hint.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.network.ServerStatus
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalMode

/**
 * 终端访问状态的“语义→显示”映射，纯逻辑、零 Minecraft 依赖。
 */
object TerminalAccessPresentation {

    /**
     * 存储/合成终端是否改为遮蔽正文、只显示居中的状态诊断而不是桌面内容。
     *
     * 仅存储与合成模式会被遮蔽；其他模式不受访问状态影响。
     *
     * @param status 物品访问状态；为 null 时不遮蔽。
     */
    fun replacesContent(mode: TerminalMode?, status: StorageStatus?): Boolean =
        (mode == TerminalMode.STORAGE || mode == TerminalMode.CRAFTING) &&
            status != null && status != StorageStatus.ONLINE

    /**
     * 选取遮蔽面板应显示的诊断语义键（不带 `gui.nexus_storage.` 前缀）。
     *
     * [StorageStatus.UNAVAILABLE] 时若硬件正处于更具体的故障，改报硬件态；
     * 其余状态直接用其自身描述。
     */
    fun diagnostic(status: StorageStatus, hardwareStatus: ServerStatus?): String {
        // For example, UNAVAILABLE with NO_ENERGY gives hardware.status.no_energy. Any other
        // hardware status, including null, falls through, and the !! holds because null is not in
        // the set.
        if (status == StorageStatus.UNAVAILABLE && hardwareStatus in HARDWARE_FAULTS) {
            return "hardware.status.${hardwareStatus!!.name.lowercase()}"
        }
        return "hint.${status.name.lowercase()}"
    }

    private val HARDWARE_FAULTS = setOf(
        ServerStatus.INCOMPLETE,
        ServerStatus.SUPPLY_UNDERSIZED,
        ServerStatus.NO_ENERGY,
    )
}
